/*
 * Test helper for the UI tests: loads items under this plugin's own pack and reads what the client
 * received.
 */
package fendarix.wonderweapon.ui;

import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Objects;

import fendarix.wonderweapon.TestServer;
import fendarix.wonderweapon.WonderWeaponPlugin;

public final class UiTestSupport {
    private UiTestSupport() {
    }

    /** Loads packs/ui/PluginItems as items of this plugin's own pack, as its items load on a server. */
    public static void loadPluginItems() throws Exception {
        Item.getAssetStore().loadAssetsFromDirectory(WonderWeaponPlugin.getInstance().getIdentifier().toString(),
                TestServer.pack("ui").resolve("PluginItems"));
    }

    public static PlayerRef.UIPacket last(PlayerRef playerRef) {
        return playerRef.getUIPackets().getLast();
    }

    /** The value the packet last set on the target, or null when it sets none. */
    public static Object valueSet(PlayerRef.UIPacket packet, String target) {
        Object value = null;
        for (UICommandBuilder.Command command : packet.commands()) {
            if (command.type() != UICommandBuilder.Type.Append && target.equals(command.target())) {
                value = command.value();
            }
        }
        return value;
    }

    /** How many documents the packet appends under the parent (null for the root). */
    public static long appended(PlayerRef.UIPacket packet, String parent, String document) {
        return packet.commands().stream().filter(c -> c.type() == UICommandBuilder.Type.Append
                && Objects.equals(parent, c.target()) && document.equals(c.value())).count();
    }
}
