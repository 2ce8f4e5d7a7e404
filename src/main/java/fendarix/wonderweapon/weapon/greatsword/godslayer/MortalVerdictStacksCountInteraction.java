/*
 * Adds one to pendingHits on the acting entity's MortalVerdictStacksComponent each time it runs,
 * and finishes at once in every case. It only counts: the total has no effect on damage until
 * MortalVerdictStacksApplyInteraction copies it into stacks and clears it.
 */
package fendarix.wonderweapon.weapon.greatsword.godslayer;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/**
 * Increments the pendingHits counter that later becomes the snapshot stacks
 * frozen for the damage buff.
 */
public class MortalVerdictStacksCountInteraction extends SimpleInstantInteraction {

    @Nonnull
    public static final BuilderCodec<MortalVerdictStacksCountInteraction> CODEC = BuilderCodec.builder(
            MortalVerdictStacksCountInteraction.class, MortalVerdictStacksCountInteraction::new,
            SimpleInstantInteraction.CODEC).build();

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> ref = context.getEntity();
        // A missing command buffer or an invalid reference ends the interaction without counting
        // the hit.
        if (commandBuffer == null || !ref.isValid()) {
            context.getState().state = InteractionState.Finished;
            return;
        }

        MortalVerdictStacksComponent stacks = commandBuffer.getComponent(ref, MortalVerdictStacksComponent.getComponentType());
        // Without the component the hit is dropped, since this interaction never attaches one.
        if (stacks != null) {
            stacks.incrementPendingHits();
        }

        context.getState().state = InteractionState.Finished;
    }
}
