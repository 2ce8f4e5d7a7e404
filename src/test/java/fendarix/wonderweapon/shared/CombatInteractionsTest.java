/*
 * J6 unified knockback (with its PvP and NPC scale rules), J7 start chain and J8 stance change, run
 * from root interactions of the combat pack on the connected player.
 */
package fendarix.wonderweapon.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.knockback.KnockbackComponent;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.combat.CombatWorld;
import fendarix.wonderweapon.weapon.greatsword.godslayer.MortalVerdictStacksComponent;

/**
 * Boots one combat world and one player that every test in the class shares, then runs root
 * interactions of the combat pack through TestServer.run and reads the outcome back from the
 * entity store. Each knockback test spawns its own target in front of the player at z 2, so
 * velocities from one test never carry into another. The player's components persist between
 * tests, so the start-chain test measures its counter against a value captured at its own start
 * instead of assuming zero. Targets are passed to the root so it acts on them, while the start and
 * stance roots get null and act on the player alone.
 */
class CombatInteractionsTest {
    private static StandInServer server;
    private static Ref<EntityStore> player;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = CombatWorld.boot();
        player = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
    }

    /**
     * Runs the knockback root from the shared player on the target and returns the velocity left
     * in its KnockbackComponent. It returns null when the target has no such component, which is
     * how the PvP case shows that no knockback was applied.
     */
    private static Vector3d push(Ref<EntityStore> target) {
        TestServer.run(server, player, "Test_Knockback", target);
        KnockbackComponent knockback = server.getStore().getComponent(target, KnockbackComponent.getComponentType());
        return knockback == null ? null : knockback.getVelocity();
    }

    @Test
    void knockbackPushesAlongTheFacingTurnedByAngleAndLifts() {
        // The player faces +Z; Angle 90 turns the push of Force 4 to +X.
        Vector3d velocity = push(CombatWorld.spawn(server, "Test_Dummy", 1.0, new Vector3d(0, 64, 2), 0f));
        // A result of x 4, y 2 and z 0 means the whole horizontal force went sideways and none
        // went forward along the facing.
        assertEquals(4.0, velocity.x, 1e-5);
        assertEquals(2.0, velocity.y, 1e-5);
        assertEquals(0.0, velocity.z, 1e-5);
    }

    @Test
    void knockbackMakesUpForTheRoleScaleAndSparesPlayersWithPvpOff() {
        // The dummy is spawned with a scale of 0.5 instead of 1.0, and both parts come out
        // doubled: 4 / 0.5 = 8 across and 2 / 0.5 = 4 up.
        Vector3d velocity = push(CombatWorld.spawn(server, "Test_Heavy", 0.5, new Vector3d(0, 64, 2), 0f));
        assertEquals(8.0, velocity.x, 1e-5);
        assertEquals(4.0, velocity.y, 1e-5);

        // A second connected player is pushed instead of an NPC, and the expected result is no
        // KnockbackComponent at all rather than a smaller velocity.
        assertNull(push(server.connectPlayer("Other", false, new Vector3d(0, 64, 2))));
    }

    @Test
    void startChainRunsTheNamedRootOnTheUserAndFailsForAnUnknownOne() {
        // The pending-hit counter on the player is the visible side effect of the root that the
        // count chain starts, so it is read before the run.
        MortalVerdictStacksComponent stacks = server.getStore().getComponent(player, MortalVerdictStacksComponent.getComponentType());
        int before = stacks.getPendingHits();
        InteractionChain started = TestServer.run(server, player, "Test_Start_Count", null);
        // The chain's state is read only after a server tick.
        server.tick();
        assertEquals(InteractionState.Finished, started.getServerState());
        assertEquals(before + 1, stacks.getPendingHits());

        InteractionChain missing = TestServer.run(server, player, "Test_Start_Missing", null);
        server.tick();
        // A start chain that names an unknown root ends the whole chain as Failed and leaves the
        // counter where the first run put it.
        assertEquals(InteractionState.Failed, missing.getServerState());
        assertEquals(before + 1, stacks.getPendingHits());
    }

    @Test
    void stanceChangeSwitchesTheHeldItemInItsSlotAndInRunningChains() {
        ItemContainer hotbar = server.getStore().getComponent(player, InventoryComponent.Hotbar.getComponentType()).getInventory();
        // Slot 0 of the hotbar is the slot whose item the stance roots below are expected to
        // replace.
        hotbar.setItemStackForSlot((short) 0, new ItemStack("Test_Sword", 1));

        TestServer.run(server, player, "Test_Stance_None", null);
        assertEquals("Test_Sword", hotbar.getItemStack((short) 0).getItemId());
        // Without a TargetState the item in the slot stays as it was and a message is logged
        // instead.
        assertTrue(TestServer.logged("ItemStanceChangeInteraction missing TargetState"));

        InteractionChain chain = TestServer.run(server, player, "Test_Stance_Guard", null);
        assertEquals("Test_Sword_Guard", hotbar.getItemStack((short) 0).getItemId());
        // The switch must reach both the slot and the held item in the context of the chain that
        // is running, so later steps of that chain already see the guard item.
        assertEquals("Test_Sword_Guard", chain.getContext().getHeldItem().getItemId());
    }
}
