/*
 * Test helper for the UI tests: boots with this plugin's own items and reads what the client
 * received.
 */
package fendarix.wonderweapon.ui;

import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.List;
import java.util.Objects;

import fendarix.wonderweapon.TestServer;

public final class UiTestSupport {
    private UiTestSupport() {
    }

    /** Boots as the start's --assets packs/ui --plugin-assets packs/plugin-items does. */
    public static StandInServer boot() throws Exception {
        return StandInServer.boot(List.of(TestServer.pack("ui")), List.of(TestServer.pack("plugin-items")), false, false);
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
