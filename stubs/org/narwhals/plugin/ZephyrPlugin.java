/*
 * Stand-in for the Zephyr plugin (narwhals:Zephyr), the optional mod whose vanish Eclipsebound
 * follows. Loaded by the stand-in server when asked to; it ends due vanishes each tick
 * (ZephyrAPI.tick) and gives players /vanish [seconds] to vanish for a while.
 */
package org.narwhals.plugin;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.narwhals.plugin.api.ZephyrAPI;

public class ZephyrPlugin extends JavaPlugin {
    public static final long DEFAULT_VANISH_MS = 5_000L;
    public static final long VANISH_COOLDOWN_MS = 20_000L;

    public ZephyrPlugin(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        getEntityStoreRegistry().registerSystem(new VanishSystem());
        getCommandRegistry().registerCommand(new VanishCommand());
    }

    /** Ends each player's vanish when its time is up. */
    static final class VanishSystem extends EntityTickingSystem<EntityStore> {
        @Override
        public Query<EntityStore> getQuery() {
            return PlayerRef.getComponentType();
        }

        @Override
        public void tick(float dt, int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store,
                         CommandBuffer<EntityStore> commandBuffer) {
            ZephyrAPI.get().tick(chunk.getReferenceTo(index));
        }
    }

    /** /vanish [seconds]: vanishes the calling player, unless vanished or on cooldown already. */
    static final class VanishCommand extends AbstractPlayerCommand {
        VanishCommand() {
            super("vanish", "vanish for a while");
        }

        @Override
        protected void execute(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                               @Nonnull PlayerRef playerRef, @Nonnull World world) {
            long durationMs = DEFAULT_VANISH_MS;
            if (!context.getArguments().isEmpty()) {
                try {
                    durationMs = (long) (Double.parseDouble(context.getArguments().get(0)) * 1000.0);
                } catch (NumberFormatException e) {
                    context.sendMessage(Message.raw("Usage: /vanish [seconds]"));
                    return;
                }
            }
            ZephyrAPI api = ZephyrAPI.get();
            if (api.vanish(ref, durationMs, VANISH_COOLDOWN_MS)) {
                context.sendMessage(Message.raw("You vanished for " + durationMs / 1000.0 + " s."));
            } else if (api.isVanished(ref)) {
                context.sendMessage(Message.raw("You are already vanished."));
            } else {
                context.sendMessage(Message.raw("Vanish is on cooldown for "
                        + api.getVanishCooldownRemainingMs(store, ref) / 1000.0 + " s."));
            }
        }
    }
}
