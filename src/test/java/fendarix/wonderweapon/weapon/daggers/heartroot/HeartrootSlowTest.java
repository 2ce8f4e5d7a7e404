/*
 * J11: every HitsPerStack hits add a slow stack and swap the target's Slow_N effect; without hits
 * HeartrootStackDecaySystem takes one stack per StackDecaySeconds and removes the emptied
 * component; stacks stop at five and extra hits carry over to the next stack.
 */
package fendarix.wonderweapon.weapon.daggers.heartroot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.combat.CombatWorld;

/**
 * One server and one admin player are shared by both tests. Each test spawns a fresh dummy at the
 * same spot, so its stacks start empty.
 */
class HeartrootSlowTest {
    private static StandInServer server;
    private static Ref<EntityStore> player;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = CombatWorld.boot();
        player = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
    }

    /**
     * Runs the root interaction `times` times in a row on the target, then reads the target's
     * stack component, which is null once decay has removed it.
     */
    private static HeartrootStackComponent hit(String root, Ref<EntityStore> target, int times) {
        for (int i = 0; i < times; i++) {
            TestServer.run(server, player, root, target);
        }
        return stacks(target);
    }

    private static HeartrootStackComponent stacks(Ref<EntityStore> target) {
        return server.getStore().getComponent(target, HeartrootStackComponent.getComponentType());
    }

    /**
     * The slow effect's name ends in the tier number, so checking one tier says nothing about the
     * others.
     */
    private static boolean slowed(Ref<EntityStore> target, int tier) {
        return CombatWorld.hasEffect(server, target, "FendaRix_Heartroot_Slow_" + tier);
    }

    @Test
    void hitsBuildSlowStacksThatDecayUntilTheComponentIsRemoved() {
        Ref<EntityStore> target = CombatWorld.spawn(server, "Test_Dummy", 1.0, new Vector3d(0, 64, 2), 0f);
        // Two hits make one stack and four make two. Tier 2's slow replaces tier 1's rather than
        // adding to it.
        assertEquals(1, hit("Test_Heartroot", target, 2).getCurrentStacks());
        assertTrue(slowed(target, 1));
        assertEquals(2, hit("Test_Heartroot", target, 2).getCurrentStacks());
        assertTrue(slowed(target, 2));
        assertFalse(slowed(target, 1));

        // StackDecaySeconds 0.5 is 15 ticks.
        server.tick(10);
        // Ten ticks is still short of the 15-tick decay step, so both stacks remain.
        assertEquals(2, stacks(target).getCurrentStacks());
        server.tick(10);
        // Twenty ticks in, one step has passed. One stack drops off and the slow swaps back from
        // tier 2 to tier 1.
        assertEquals(1, stacks(target).getCurrentStacks());
        assertTrue(slowed(target, 1));
        assertFalse(slowed(target, 2));
        // Twenty more ticks (40 in all) pass the second step at 30. The last stack goes, and with
        // it the component and the slow.
        server.tick(20);
        assertNull(stacks(target));
        assertFalse(slowed(target, 1));
    }

    @Test
    void stacksStopAtFiveAndExtraHitsCarryOver() {
        Ref<EntityStore> target = CombatWorld.spawn(server, "Test_Dummy", 1.0, new Vector3d(0, 64, 2), 0f);
        // Each pounce counts as three hits against two per stack.
        HeartrootStackComponent stacks = hit("Test_Heartroot_Pounce", target, 1);
        // Three hits minus two for the stack leave one hit carried over.
        assertEquals(1, stacks.getCurrentStacks());
        assertEquals(1, stacks.getHitsSinceLastStack());
        // Each pounce adds one stack and one carried hit, since 3 hits minus 2 is 1. Five pounces
        // reach 5 stacks with 5 carried, and the last two pounces leave both values unchanged.
        hit("Test_Heartroot_Pounce", target, 6);
        assertEquals(5, stacks.getCurrentStacks());
        assertEquals(5, stacks.getHitsSinceLastStack());
        assertTrue(slowed(target, 5));
        assertFalse(slowed(target, 4));
    }
}
