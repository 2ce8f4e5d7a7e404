/* Stand-in for the host's SimpleInstantInteraction: an interaction done in one tick; it finishes unless firstRun fails it. */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;

public abstract class SimpleInstantInteraction extends Interaction {
    public static final BuilderCodec<SimpleInstantInteraction> CODEC =
            BuilderCodec.builder(SimpleInstantInteraction.class, null, Interaction.ABSTRACT_CODEC).build();

    @Override
    protected void tick0(boolean firstRun, float time, InteractionType type, InteractionContext context,
                         CooldownHandler cooldownHandler) {
        context.getState().state = InteractionState.Finished;
        if (firstRun) {
            firstRun(type, context, cooldownHandler);
        }
    }

    /** The work of the interaction, done on its only tick; setting the state to Failed stops the chain. */
    protected abstract void firstRun(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler);

    /**
     * The client's prediction of firstRun. The stand-in has no client that predicts, so nothing
     * calls it; an interaction may still override it.
     */
    protected void simulateFirstRun(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler) {
    }
}
