/*
 * J1 and J2: the host starts the plugin from its manifest on a new server, and a connecting
 * player gets the plugin's per-player components.
 */
package fendarix.wonderweapon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.config.SettingsConfig;
import fendarix.wonderweapon.weapon.daggers.eclipsebound.EclipseboundComponent;
import fendarix.wonderweapon.weapon.greatsword.godslayer.MortalVerdictStacksComponent;

/**
 * Boots one server for the whole class after deleting the config folder, so the run starts as on a
 * new server. The first test checks what that start leaves behind: the three config files, the
 * settings value read from them, and the startup log lines. The second checks the components a
 * joining player is given. Both tests share the server, so the config checks depend on cleanConfig
 * having run before boot.
 */
class PluginStartTest {
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = TestServer.boot();
    }

    @Test
    void startWritesConfigFilesAndRegistersEverything() throws Exception {
        // Both sides are parsed before comparing, so spacing and layout in the written file don't
        // matter; the two files below are compared as trimmed text and must be exactly an empty
        // object.
        assertEquals(JsonParser.parseString("{\"enableAbilityIcons\": true}"),
                JsonParser.parseString(TestServer.readConfig("settings.json")));
        assertTrue(SettingsConfig.get().enableAbilityIcons);
        assertEquals("{}", TestServer.readConfig("weapon_damages.json").trim());
        assertEquals("{}", TestServer.readConfig("recipes.json").trim());
        assertTrue(TestServer.logged("Setup complete!"));
        // No Zephyr plugin is booted in this run, so its not-found message is expected in the log.
        assertTrue(TestServer.logged("Zephyr mod not found"));
        assertTrue(TestServer.logged("Optional mod integrations resolved."));
    }

    @Test
    void connectingPlayerGetsPluginComponents() {
        Ref<EntityStore> player = server.connectPlayer("Steve", false, new Vector3d(0, 64, 0));
        // Only the presence of each component is checked, not its values.
        assertNotNull(server.getStore().getComponent(player, EclipseboundComponent.TYPE));
        assertNotNull(server.getStore().getComponent(player, MortalVerdictStacksComponent.getComponentType()));
    }
}
