/*
 * J26: the ability HUD shows the held weapon's Ability4 tile with the countdown and stepped fill
 * of its cooldown, follows the Eclipsebound scorch cooldown, sends only changed tiles, and is
 * removed when there is nothing to show or ability icons are turned off, then built again in full.
 */
package fendarix.wonderweapon.ui.hud;

import static fendarix.wonderweapon.ui.UiTestSupport.last;
import static fendarix.wonderweapon.ui.UiTestSupport.valueSet;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3d;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.ui.UiTestSupport;

/**
 * Boots the plugin with the UI pack and has each test connect its own player, so the HUD state of
 * one player never feeds into another test. The hold helper puts an item, or nothing, in hotbar
 * slot 0 and ticks once so the HUD system can react to the change. Each assertion reads the kind
 * and the set values of the last HUD packet recorded for that player. Cooldowns are started by
 * running an Ability4 root directly, not through the item's own input.
 */
class WeaponAbilityHudSystemTest {
    private static StandInServer server;

    @BeforeAll
    static void boot() throws Exception {
        TestServer.cleanConfig();
        server = TestServer.boot(TestServer.pack("ui"));
    }

    private static PlayerRef client(Ref<EntityStore> player) {
        return server.getStore().getComponent(player, PlayerRef.getComponentType());
    }

    private static void hold(Ref<EntityStore> player, String itemId) {
        server.getStore().getComponent(player, InventoryComponent.Hotbar.getComponentType()).getInventory()
                .setItemStackForSlot((short) 0, itemId == null ? null : new ItemStack(itemId, 1));
        server.tick();
    }

    private static String kind(PlayerRef client) {
        return last(client).kind();
    }

    @Test
    void heldAbilityTileFollowsItsCooldownAndGoesWithTheSetting() {
        Ref<EntityStore> player = server.connectPlayer("Holder", true, new Vector3d(0, 64, 0));
        PlayerRef client = client(player);
        hold(player, "Test_Ray");
        // The first packet for a held weapon with an ability is AddHud, which builds the HUD;
        // later changes arrive as UpdateHud.
        assertEquals("AddHud", kind(client));
        assertEquals(true, valueSet(last(client), "#Ability4.Visible"));
        assertEquals("Icons/Test_Ray.png", valueSet(last(client), "#Ability4Icon.AssetPath"));
        assertEquals(true, valueSet(last(client), "#Ability4BackgroundReady.Visible"));
        assertEquals(false, valueSet(last(client), "#Passive.Visible"));

        TestServer.run(server, player, InteractionType.Ability4, "Test_Ray_Ability", null);
        assertEquals("UpdateHud", kind(client));
        // Right after use the timer reads "10" and the fill is full at 1.0, and the ready
        // background is hidden.
        assertEquals("10", valueSet(last(client), "#Ability4TimerText.Text"));
        assertEquals(1.0f, (float) valueSet(last(client), "#Ability4Cooldown.Value"), 1e-6f);
        assertEquals(false, valueSet(last(client), "#Ability4BackgroundReady.Visible"));
        int sent = client.getUIPackets().size();
        server.tick();
        // A further tick sends no packet at all, because nothing shown has changed since the last
        // update.
        assertEquals(sent, client.getUIPackets().size());

        hold(player, "Test_Dagger");
        Ref<EntityStore> target = server.connectPlayer("Target", false, new Vector3d(0, 64, 2));
        TestServer.run(server, player, InteractionType.Ability4, "Test_Scorch_Hit", target);
        assertEquals("Icons/Test_Scorch.png", valueSet(last(client), "#Ability4Icon.AssetPath"));
        // After the dagger's scorch lands on a player target, the tile switches to the scorch icon
        // and its 4-second cooldown.
        assertEquals("4", valueSet(last(client), "#Ability4TimerText.Text"));

        server.handleLine(player, "/www settings");
        server.handleLine(player, "ui {\"Tab\": \"settings\"}");
        // The settings fields are sent at their default values, so only the icon setting changes.
        server.handleLine(player, "ui {\"@Field0\": 5, \"@Field1\": 4, \"@Field2\": 10, \"@EnableAbilityIcons\": false}");
        server.tick();
        // Turning icons off removes the whole HUD on the next tick instead of hiding tiles.
        assertEquals("RemoveHud", kind(client));
        server.handleLine(player, "/www settings");
        // Icons are turned back on because the setting outlives this test and the other tests on
        // this shared server expect an AddHud.
        server.handleLine(player, "ui {\"@Field0\": 5, \"@Field1\": 4, \"@Field2\": 10, \"@EnableAbilityIcons\": true}");
        server.tick();
        assertEquals("AddHud", kind(client));
    }

    @Test
    void countdownStepsDownToReadyInWholeSecondsThenTenths() {
        Ref<EntityStore> player = server.connectPlayer("Counter", false, new Vector3d(0, 64, 0));
        PlayerRef client = client(player);
        hold(player, "Test_Ray");
        int from = client.getUIPackets().size();
        TestServer.run(server, player, InteractionType.Ability4, "Test_Ray_Ability", null);
        // 320 ticks are run so the cooldown reaches ready within the run.
        server.tick(320);
        List<String> texts = new ArrayList<>();
        // The last packet is left out because it carries the ready state, whose fill of 0 would
        // fail the step check.
        for (PlayerRef.UIPacket packet : client.getUIPackets().subList(from, client.getUIPackets().size() - 1)) {
            texts.add((String) valueSet(packet, "#Ability4TimerText.Text"));
            // While the timer shows, the fill is a whole number of 0.025 steps, never empty.
            float steps = (float) valueSet(packet, "#Ability4Cooldown.Value") / 0.025f;
            assertTrue(steps >= 0.999f && Math.abs(steps - Math.round(steps)) < 1e-3f, packet.toString());
        }
        assertEquals(List.of("10", "9", "8", "7", "6", "5", "4", "3", "2", "1",
                "0.9", "0.8", "0.7", "0.6", "0.5", "0.4", "0.3", "0.2", "0.1"), texts.stream().distinct().toList());
        // At ready the timer is hidden, the fill is set to exactly 0 and the ready background
        // comes back.
        assertEquals(false, valueSet(last(client), "#Ability4Timer.Visible"));
        assertEquals(0.0f, valueSet(last(client), "#Ability4Cooldown.Value"));
        assertEquals(true, valueSet(last(client), "#Ability4BackgroundReady.Visible"));
    }

    @Test
    void hudIsRemovedWhenNothingIsHeldAndBuiltAgainInFull() {
        Ref<EntityStore> player = server.connectPlayer("Switcher", false, new Vector3d(0, 64, 0));
        PlayerRef client = client(player);
        hold(player, "Test_Ray");
        TestServer.run(server, player, InteractionType.Ability4, "Test_Ray_Ability", null);
        hold(player, null);
        // Emptying the hand removes the HUD entirely instead of only hiding the tile.
        assertEquals("RemoveHud", kind(client));
        hold(player, "Test_Ray");
        assertEquals("AddHud", kind(client));
        // Taking the weapon in hand again rebuilds the HUD from its root document, once, and the
        // rebuilt tile still shows the cooldown that is running rather than a ready tile.
        assertEquals(1, UiTestSupport.appended(last(client), null, "Hud/WonderWeaponsAbilityHud.ui"));
        assertEquals("10", valueSet(last(client), "#Ability4TimerText.Text"));
    }
}
