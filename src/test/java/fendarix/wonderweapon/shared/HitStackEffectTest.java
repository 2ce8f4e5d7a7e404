/*
 * J9: the HitsToApply-th hit within the window applies the effect, and while it lasts
 * HitStackBonusDamageSystem raises damage to the target from any source; hits while it is on and
 * hits after the window has passed do not build on earlier ones.
 */
package fendarix.wonderweapon.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSourceType;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.combat.CombatWorld;

/**
 * Boots a combat world with one player that all tests share and hits fresh dummies with roots that
 * build hit stacks. Each test spawns its own target, so its stack counters and effects start
 * empty. The hit helper runs a root a given number of times on the target. The counted helper
 * reads one counter of the target's HitStackComponent by a key that joins weapon and effect names.
 */
class HitStackEffectTest {
    private static StandInServer server;
    private static Ref<EntityStore> player;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = CombatWorld.boot();
        player = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
    }

    private static Ref<EntityStore> target() {
        // The dummy stands two blocks in front of the player, turned by pi radians.
        return CombatWorld.spawn(server, "Test_Dummy", 1.0, new Vector3d(0, 64, 2), (float) Math.PI);
    }

    private static void hit(String root, Ref<EntityStore> target, int times) {
        for (int i = 0; i < times; i++) {
            TestServer.run(server, player, root, target);
        }
    }

    private static int counted(Ref<EntityStore> target, String key) {
        // This reads the component and the counter without a null check, so it expects the target
        // to have been hit by the root for that key at least once.
        return server.getStore().getComponent(target, HitStackComponent.getComponentType()).getCounter(key).hits;
    }

    @Test
    void enoughHitsApplyTheEffectAndRaiseDamageFromAnySourceWhileItLasts() {
        Ref<EntityStore> target = target();
        hit("Test_Mark", target, 2);
        assertFalse(CombatWorld.hasEffect(server, target, "Test_Mark"));
        // Two hits leave the mark off and the third applies it, so this root needs three hits
        // inside its window.
        hit("Test_Mark", target, 1);
        assertTrue(CombatWorld.hasEffect(server, target, "Test_Mark"));

        // The same slash deals 15 here and 10 once the mark has ended, so the difference comes
        // from the effect alone.
        assertEquals(15f, CombatWorld.damage(server, player, "Test_Blade_Slash", target), 1e-4);
        EntityStatMap stats = server.getStore().getComponent(target, EntityStatMap.getComponentType());
        // Damage is applied directly, without any interaction, and health falls from 100 to 85, so
        // a plain 10 is raised to 15 as well.
        DamageSystems.executeDamage(target, server.getStore(), new Damage(() -> DamageSourceType.Combat, DamageCause.PHYSICAL, 10f));
        assertEquals(85f, stats.getStatValue(DefaultEntityStatTypes.getHealth()), 1e-4);
        // Health is put back to 100 so the slash after expiry is measured on a target at full
        // health.
        stats.setStatValue(DefaultEntityStatTypes.getHealth(), 100f);

        // The server is ticked until the effect has run out.
        server.tick(31);
        assertFalse(CombatWorld.hasEffect(server, target, "Test_Mark"));
        assertEquals(10f, CombatWorld.damage(server, player, "Test_Blade_Slash", target), 1e-4);
    }

    @Test
    void hitsWhileTheEffectIsOnOrAfterTheWindowDoNotCount() throws InterruptedException {
        Ref<EntityStore> target = target();
        hit("Test_Mark", target, 5);
        assertTrue(CombatWorld.hasEffect(server, target, "Test_Mark"));
        // Of five hits, the third applies the mark and resets the counter, and the fourth and
        // fifth land while it is on, so the counter stays at 0.
        assertEquals(0, counted(target, "Test_Blade:Mark"));

        hit("Test_Quick_Mark", target, 2);
        // The window is measured in wall-clock time, so the test sleeps instead of ticking; after
        // 300 ms the two earlier hits no longer count and the next hit starts again at 1.
        Thread.sleep(300);
        hit("Test_Quick_Mark", target, 1);
        assertEquals(1, counted(target, "Test_Blade:Quick_Mark"));
        assertFalse(CombatWorld.hasEffect(server, target, "Test_Quick_Mark"));
        // That fresh hit plus two more make three inside the new window, which applies the quick
        // mark.
        hit("Test_Quick_Mark", target, 2);
        assertTrue(CombatWorld.hasEffect(server, target, "Test_Quick_Mark"));
    }
}
