/*
 * Test helper for the UI tests: loads items under this plugin's own pack, runs a root interaction
 * as a player would, and reads what the client received.
 */
package fendarix.wonderweapon.ui;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.StandInServer;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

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

    /** Starts the root as the user's chain (aimed at the target, if any) and ticks once. */
    public static void use(StandInServer server, Ref<EntityStore> user, Ref<EntityStore> target, InteractionType type,
                           String rootId) {
        Store<EntityStore> store = server.getStore();
        InteractionManager manager = store.getComponent(user, InteractionModule.get().getInteractionManagerComponent());
        InteractionContext context = InteractionContext.forInteraction(manager, user, type, new CommandBuffer<>(store));
        context.setTargetEntity(target);
        manager.queueExecuteChain(manager.initChain(type, context, RootInteraction.getAssetMap().getAsset(rootId), false));
        server.tick();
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
