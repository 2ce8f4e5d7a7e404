/*
 * J10: counted hits become stacks on Apply, and a God Slayer holder under GodSlayer_Signature deals
 * interaction damage raised by the stacks times the per-stack percent, capped at the max.
 */
package fendarix.wonderweapon.weapon.greatsword.godslayer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.combat.CombatWorld;

/**
 * Both tests share one player, which holds the God Slayer test item in slot 0 and carries
 * GodSlayer_Signature, and one dummy 2 blocks in front of it.
 */
class MortalVerdictTest {
    private static StandInServer server;
    private static Ref<EntityStore> player;
    private static Ref<EntityStore> target;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = CombatWorld.boot();
        player = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
        target = CombatWorld.spawn(server, "Test_Dummy", 1.0, new Vector3d(0, 64, 2), (float) Math.PI);
        // The holder bonus needs the test item in the hotbar, so slot 0 is filled before any
        // damage is measured.
        server.getStore().getComponent(player, InventoryComponent.Hotbar.getComponentType()).getInventory()
                .setItemStackForSlot((short) 0, new ItemStack("FendaRix_God_Slayer_Test", 1));
        // The signature effect is added only once, here, and both tests depend on it.
        server.getStore().getComponent(player, EffectControllerComponent.getComponentType())
                .addEffect(player, EntityEffect.getAssetMap().getAsset("GodSlayer_Signature"), server.getStore());
    }

    /**
     * Three counts go into pending hits, and the given apply root then turns them into stacks. The
     * stack component is read from the player afterwards.
     */
    private static MortalVerdictStacksComponent countThreeAndApply(String applyRoot) {
        for (int i = 0; i < 3; i++) {
            TestServer.run(server, player, "Test_Verdict_Count", null);
        }
        TestServer.run(server, player, applyRoot, null);
        return server.getStore().getComponent(player, MortalVerdictStacksComponent.getComponentType());
    }

    @Test
    void threeCountedHitsGiveThreeStacksOfFivePercent() {
        MortalVerdictStacksComponent stacks = countThreeAndApply("Test_Verdict_Apply");
        assertEquals(3, stacks.getStacks());
        // Apply moves all three pending hits into stacks and leaves none waiting.
        assertEquals(0, stacks.getPendingHits());
        // Three stacks at five percent add 15%, so 11.5 means a base slash of 10.
        assertEquals(11.5f, CombatWorld.damage(server, player, "Test_Blade_Slash", target), 1e-4);
    }

    @Test
    void theBonusStopsAtTheMax() {
        countThreeAndApply("Test_Verdict_Apply_Capped");
        // The capped root holds the slash at 11, a bonus of at most 10% on that base of 10.
        assertEquals(11f, CombatWorld.damage(server, player, "Test_Blade_Slash", target), 1e-4);
    }
}
