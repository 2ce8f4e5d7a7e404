/*
 * Stand-in for the host's SelectInteraction: selects the entities within Range of the user and
 * runs the HitEntity root interaction on each as a chain forked from the running one, aimed at that
 * entity. Every run is one activation: its forks share one meta store, found in their contexts
 * under SELECT_META_STORE.
 */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.none;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.meta.DynamicMetaStore;
import com.hypixel.hytale.server.core.meta.MetaKey;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class SelectInteraction extends SimpleInstantInteraction {
    /** The meta store of the activation that hit the context's target. */
    public static final MetaKey<DynamicMetaStore<Interaction>> SELECT_META_STORE =
            CONTEXT_META_REGISTRY.registerMetaObject(context -> null);

    public static final BuilderCodec<SelectInteraction> CODEC =
            BuilderCodec.builder(SelectInteraction.class, SelectInteraction::new, SimpleInstantInteraction.CODEC)
                    .append(new KeyedCodec<>("Range", Codec.FLOAT), (i, v) -> i.range = v, i -> i.range).add()
                    .append(new KeyedCodec<>("HitEntity", Codec.STRING), (i, v) -> i.hitEntity = v, i -> i.hitEntity).add()
                    .build();

    private float range = 3.0f;
    private String hitEntity;

    @Override
    protected void firstRun(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler) {
        context.getMetaStore().putMetaObject(SELECT_META_STORE, new DynamicMetaStore<>(this));
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        InteractionChain chain = context.getChain();
        RootInteraction hit = hitEntity == null ? null : RootInteraction.getAssetMap().getAsset(hitEntity);
        if (commandBuffer == null || chain == null || hit == null) return;
        Ref<EntityStore> user = context.getEntity();
        TransformComponent userTransform = commandBuffer.getComponent(user, TransformComponent.getComponentType());
        if (userTransform == null) return;
        for (Ref<EntityStore> other : commandBuffer.getStore().getRefs()) {
            if (other == user) continue;
            TransformComponent transform = commandBuffer.getComponent(other, TransformComponent.getComponentType());
            if (transform != null && transform.getPosition().distance(userTransform.getPosition()) <= range) {
                chain.fork(context.forTarget(other), hit);
            }
        }
    }
}
