/*
 * J16 with the Zephyr plugin present: start() detects Zephyr and loads the Zephyr-only asset
 * folders of the plugin's pack (blank placeholders), and FendaRix_ZephyrCheck lets its chain go on.
 */
package fendarix.wonderweapon.integrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundTestKit;

class ZephyrIntegrationTest {
    @Test
    void startWithZephyrLoadsItsAssetsAndZephyrCheckFinishes() throws Exception {
        StandInServer server = EclipseboundTestKit.boot(true);
        assertTrue(TestServer.logged("Zephyr mod detected."));
        assertTrue(TestServer.logged("Loaded Zephyr-only assets."));
        assertFalse(TestServer.logged("Failed to load Zephyr-only assets"));

        Ref<EntityStore> player = server.connectPlayer("Zed", false, new Vector3d(0, 65, 0));
        assertEquals(InteractionState.Finished,
                TestServer.run(server, player, "Test_ZephyrCheck", null).getServerState());
    }
}
