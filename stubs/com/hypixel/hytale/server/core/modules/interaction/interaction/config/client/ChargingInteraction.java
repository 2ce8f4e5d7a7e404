/*
 * Stand-in for the host's ChargingInteraction: an interaction held while the user keeps the input
 * down; it stays NotFinished (with its charge time growing) until the chain is released.
 */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.client;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;

public class ChargingInteraction extends Interaction {
    public static final BuilderCodec<ChargingInteraction> CODEC =
            BuilderCodec.builder(ChargingInteraction.class, ChargingInteraction::new, Interaction.ABSTRACT_CODEC).build();

    @Override
    protected void tick0(boolean firstRun, float time, InteractionType type, InteractionContext context,
                         CooldownHandler cooldownHandler) {
        InteractionChain chain = context.getChain();
        context.getState().state = chain != null && chain.isReleased() ? InteractionState.Finished : InteractionState.NotFinished;
    }
}
