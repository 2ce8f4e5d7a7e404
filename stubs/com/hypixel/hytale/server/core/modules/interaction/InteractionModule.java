/*
 * Stand-in for the host's InteractionModule: registers the InteractionManager component, the
 * system that ticks every entity's interaction manager on each world tick, and the host's "Select"
 * interaction type.
 */
package com.hypixel.hytale.server.core.modules.interaction;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.none.SelectInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class InteractionModule {
    private static final InteractionModule INSTANCE = new InteractionModule();

    private final ComponentType<EntityStore, InteractionManager> interactionManagerComponent;

    private InteractionModule() {
        interactionManagerComponent = EntityStore.REGISTRY.registerComponent(InteractionManager.class, InteractionManager::new);
        EntityStore.REGISTRY.registerSystem(new InteractionManagerTickSystem());
        Interaction.CODEC.register("Select", SelectInteraction.class, SelectInteraction.CODEC);
    }

    public static InteractionModule get() {
        return INSTANCE;
    }

    public ComponentType<EntityStore, InteractionManager> getInteractionManagerComponent() {
        return interactionManagerComponent;
    }

    /** Advances the interaction chains of every entity with an InteractionManager. */
    private final class InteractionManagerTickSystem extends EntityTickingSystem<EntityStore> {
        @Override
        public Query<EntityStore> getQuery() {
            return interactionManagerComponent;
        }

        @Override
        public void tick(float dt, int index, ArchetypeChunk<EntityStore> archetypeChunk, Store<EntityStore> store,
                         CommandBuffer<EntityStore> commandBuffer) {
            archetypeChunk.getComponent(index, interactionManagerComponent).tick(commandBuffer, dt);
        }
    }
}
