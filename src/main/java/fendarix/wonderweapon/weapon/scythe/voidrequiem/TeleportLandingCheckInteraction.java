/*
 * Lets a teleport chain go on only when an earlier aim step has left a landing spot in the
 * interaction's meta store. It runs once, checks for that entry and ends as finished or failed.
 * Its only link to the aim is the meta store entry under TeleportAimInteraction.AIMED_LANDING, so
 * the aim must run earlier in the same interaction context.
 */
package fendarix.wonderweapon.weapon.scythe.voidrequiem;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.WaitForDataFrom;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;

import javax.annotation.Nonnull;

/**
 * Teleport landing gate. Resolves {@code Next} only when the held {@link TeleportAimInteraction}
 * aim stored a landing spot ({@link TeleportAimInteraction#AIMED_LANDING}) in the interaction's
 * meta store, otherwise {@code Failed}.
 *
 * <p>Runs server-side so the decision is taken from the result the aim already stored on the
 * server.
 */
public class TeleportLandingCheckInteraction extends SimpleInstantInteraction {

    /**
     * Adds no keys of its own, so any asset fields are only those of SimpleInstantInteraction.
     */
    public static final BuilderCodec<TeleportLandingCheckInteraction> CODEC = BuilderCodec.builder(
                    TeleportLandingCheckInteraction.class,
                    TeleportLandingCheckInteraction::new,
                    SimpleInstantInteraction.CODEC)
            .documentation("Runs Next only when the held teleport aim found a landing spot, otherwise Failed.")
            .build();

    @Nonnull
    @Override
    public WaitForDataFrom getWaitForDataFrom() {
        return WaitForDataFrom.Server;
    }

    @Override
    protected void firstRun(
            @Nonnull InteractionType type,
            @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler) {
        // Only the entry's presence is tested and the stored object is never read, so a missing
        // entry, which comes back as null, gives Failed.
        boolean hasLanding = context.getMetaStore().getIfPresentMetaObject(TeleportAimInteraction.AIMED_LANDING) != null;
        // These are the only two outcomes, and the state is always set on the first run.
        context.getState().state = hasLanding ? InteractionState.Finished : InteractionState.Failed;
    }
}
