/*
 * J17 and the Zephyr side of J20: Zephyr's vanish switches the held dagger to Vanished and back to
 * the Night state for the time of day, the form switch does nothing meanwhile, and the night
 * passive gate follows Zephyr's vanish cooldown.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import static fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit.eclipsebound;
import static fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit.heldState;
import static fendarix.wonderweapon.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.narwhals.plugin.api.ZephyrAPI;

class VanishTest {
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        server = EclipseboundTestKit.boot(true);
    }

    @Test
    void vanishSwitchesTheDaggerToVanishedAndBackToTheNightStateOfTheTime() throws Exception {
        Ref<EntityStore> player = server.connectPlayer("Shade", false, new Vector3d(0, 65, 0));
        EclipseboundTestKit.give(server, player, 0, "Day_Power");
        server.tick();

        assertTrue(ZephyrAPI.get().vanish(player, 100, 20_000));
        server.tick();
        assertTrue(eclipsebound(server, player).isVanished);
        assertEquals("Vanished", heldState(server, player));
        // Vanished blocks the form switch.
        run(server, player, "Test_FormDay", null);
        assertEquals("Vanished", heldState(server, player));

        EclipseboundTestKit.setHour(server, 0);
        Thread.sleep(150);
        server.tick(2);
        assertFalse(eclipsebound(server, player).isVanished);
        assertEquals("Night_Power", heldState(server, player));
        long recorded = eclipsebound(server, player).vanishCooldownTotalMs;
        assertTrue(recorded > 19_000 && recorded <= 20_000, "recorded " + recorded);
        EclipseboundTestKit.setHour(server, 12);
    }

    @Test
    void nightPassiveGateFollowsTheVanishCooldown() {
        Ref<EntityStore> player = server.connectPlayer("Gate", false, new Vector3d(100, 65, 0));
        // Two activations in a row pass: the gate's own cooldown is not used with Zephyr.
        assertEquals(InteractionState.Finished, run(server, player, "Test_NightGate", null).getServerState());
        assertEquals(InteractionState.Finished, run(server, player, "Test_NightGate", null).getServerState());

        assertTrue(ZephyrAPI.get().vanish(player, 0, 20_000));
        server.tick();
        assertEquals(InteractionState.Failed, run(server, player, "Test_NightGate", null).getServerState());
    }
}
