/*
 * J3: /www reload (and /wanswonderweapons reload) rereads weapon_damages.json and pushes the
 * values into the tuned interactions; a player without the permission nodes or the admin group is
 * refused.
 */
package fendarix.wonderweapon.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.combat.damages.WeaponDamageInteraction;

/**
 * Boots one server with the core test pack on a clean config folder. It reads Test_Sword_Slash's
 * physical base damage by encoding the live interaction back through its codec. One test checks
 * that each command alias applies a freshly written weapon_damages.json; the other checks that a
 * non-admin is refused until given both command nodes. The tests share the server and the config
 * folder, so either may run after the other.
 */
class WansWonderWeaponsCommandTest {
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = TestServer.boot(TestServer.pack("core"));
    }

    /**
     * Encoding the live asset gives the value it holds now, so overrides pushed in by a reload
     * show here and not only the value from the pack.
     */
    private static double slashDamage() {
        WeaponDamageInteraction slash = (WeaponDamageInteraction) Interaction.getAssetMap().getAsset("Test_Sword_Slash");
        return WeaponDamageInteraction.CODEC.encode(slash, new ExtraInfo()).asDocument()
                .getDocument("DamageCalculator").getDocument("BaseDamage").getNumber("Physical").doubleValue();
    }

    @Test
    void reloadAppliesTheRereadOverridesUnderBothNames() throws Exception {
        Ref<EntityStore> admin = server.connectPlayer("Admin", true, new Vector3d(0, 64, 0));
        // 10 is the pack's own value, since cleanConfig removed any override file before boot.
        assertEquals(10, slashDamage());

        TestServer.writeConfig("weapon_damages.json", "{\"Test_Sword\": {\"Slash\": {\"Physical\": 25}}}");
        server.handleLine(admin, "/www reload");
        assertEquals(25, slashDamage());

        TestServer.writeConfig("weapon_damages.json", "{\"Test_Sword\": {\"Slash\": {\"Physical\": 14}}}");
        // The same write-then-reload steps under the long command name; 14 differs from 25, so a
        // value left over from the first reload would fail.
        server.handleLine(admin, "/wanswonderweapons reload");
        assertEquals(14, slashDamage());
    }

    @Test
    void playerNeedsTheAdminGroupOrTheCommandsPermissionNodes() throws Exception {
        Ref<EntityStore> player = server.connectPlayer("Guest", false, new Vector3d(0, 64, 0));
        PlayerRef playerRef = server.getStore().getComponent(player, PlayerRef.getComponentType());
        TestServer.writeConfig("weapon_damages.json", "{\"Test_Sword\": {\"Slash\": {\"Physical\": 99}}}");
        server.handleLine(player, "/www reload");
        assertTrue(playerRef.getMessages().stream().anyMatch(m -> m.toString().contains("do not have permission")));
        // Only inequality is checked, because the value before this depends on test order (10 if
        // this test runs first, 14 if after the reload test). It can be 99 only if the refused
        // reload was applied.
        assertTrue(slashDamage() != 99);

        // The parent command node and the reload subcommand node are added together before the
        // same command is retried, which is then expected to apply 99.
        playerRef.getPermissions().add("fendarix.wans-wonder-weapon.command.wanswonderweapons");
        playerRef.getPermissions().add("fendarix.wans-wonder-weapon.command.wanswonderweapons.reload");
        server.handleLine(player, "/www reload");
        assertEquals(99, slashDamage());
    }
}
