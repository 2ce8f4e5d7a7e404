/*
 * Stand-in for the host's AbstractPlayerCommand: a command only a player in a world can run; it is
 * handed the player's entity, its store, its PlayerRef and its world.
 */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public abstract class AbstractPlayerCommand extends AbstractCommand {
    protected AbstractPlayerCommand(@Nonnull String name, @Nonnull String description) {
        super(name, description);
    }

    protected abstract void execute(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store,
                                    @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef, @Nonnull World world);

    @Override
    protected final void run(@Nonnull CommandContext context) {
        PlayerRef playerRef = context.sender();
        Ref<EntityStore> ref = playerRef.getReference();
        if (ref == null || !ref.isValid()) {
            context.sendMessage(Message.raw("This command can only be used by a player in a world."));
            return;
        }
        Store<EntityStore> store = ref.getStore();
        execute(context, store, ref, playerRef, store.getExternalData().getWorld());
    }
}
