/*
 * J5 (and J3 of the core issue): a weapon damage interaction deals its BaseDamage as overridden in
 * weapon_damages.json at start (causes of the run's own pack included) and after /www reload,
 * skips an unknown cause with a warning, and its backstab follows the front damage times
 * BackstabMultiplier.
 */
package fendarix.wonderweapon.combat.damages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.combat.CombatWorld;

class WeaponDamageTest {
    @Test
    void damageFollowsTheOverrideAtStartAndAfterReloadAndTheBackstabFollowsIt() throws Exception {
        TestServer.cleanConfig();
        TestServer.writeConfig("weapon_damages.json", "{\"Test_Blade\": {\"Slash\": {\"Physical\": 20}},"
                + " \"Test_Frost_Blade\": {\"Cut\": {\"Physical\": 20}}}");
        StandInServer server = CombatWorld.boot();
        Ref<EntityStore> player = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
        // The player stands at -Z of both: in front of the one facing -Z, behind the one facing +Z.
        Ref<EntityStore> facing = CombatWorld.spawn(server, "Test_Dummy", 1.0, new Vector3d(0, 64, 2), (float) Math.PI);
        Ref<EntityStore> turned = CombatWorld.spawn(server, "Test_Dummy", 1.0, new Vector3d(0, 64, 2), 0f);

        assertEquals(20f, CombatWorld.damage(server, player, "Test_Blade_Slash", facing), 1e-4);
        assertEquals(30f, CombatWorld.damage(server, player, "Test_Blade_Slash", turned), 1e-4);
        assertTrue(TestServer.logged("Unknown DamageCause 'Arcane' for Test_Blade > Slash"));
        // A damage cause of the run's own pack is known to the override at start.
        assertEquals(24f, CombatWorld.damage(server, player, "Test_Frost_Cut", facing), 1e-4);
        assertEquals(60f, CombatWorld.damage(server, player, "Test_Frost_Cut", turned), 1e-4);
        assertFalse(TestServer.logged("Unknown DamageCause 'Test_Frost'"));

        TestServer.writeConfig("weapon_damages.json", "{\"Test_Blade\": {\"Slash\": {\"Physical\": 40}}}");
        server.handleLine(player, "/www reload");
        assertEquals(40f, CombatWorld.damage(server, player, "Test_Blade_Slash", facing), 1e-4);
        assertEquals(60f, CombatWorld.damage(server, player, "Test_Blade_Slash", turned), 1e-4);
    }
}
