/*
 * Stand-in for the host's TriggerVolumesPlugin: owns the per-world TriggerVolumeManager resource
 * and, once init() has run at boot, a ticking system that checks every player against the volumes
 * and dispatches TriggerVolumeEvent ENTER/EXIT after the tick.
 */
package com.hypixel.hytale.builtin.triggervolumes;

import com.hypixel.hytale.builtin.triggervolumes.manager.TriggerVolumeManager;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.time.TimeResource;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public final class TriggerVolumesPlugin {
    private static final TriggerVolumesPlugin INSTANCE = new TriggerVolumesPlugin();
    private static boolean initialized;

    private final ResourceType<EntityStore, TriggerVolumeManager> managerResourceType =
            ResourceType.create(TriggerVolumeManager::new);

    private TriggerVolumesPlugin() {
    }

    public static TriggerVolumesPlugin get() {
        return INSTANCE;
    }

    /** Registers the volume ticking system with the entity store registry; the server calls it once at boot. */
    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            EntityStore.REGISTRY.registerSystem(new TriggerVolumeSystem());
        }
    }

    public ResourceType<EntityStore, TriggerVolumeManager> getManagerResourceType() {
        return managerResourceType;
    }

    private static final class TriggerVolumeSystem extends EntityTickingSystem<EntityStore> {
        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return Query.and(PlayerRef.getComponentType(), TransformComponent.getComponentType());
        }

        @Override
        public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> chunk, @Nonnull Store<EntityStore> store,
                @Nonnull CommandBuffer<EntityStore> commandBuffer) {
            TransformComponent transform = chunk.getComponent(index, TransformComponent.getComponentType());
            store.getResource(INSTANCE.managerResourceType).track(chunk.getReferenceTo(index), EntityTargetType.PLAYER,
                    transform.getPosition(), store.getResource(TimeResource.getResourceType()).getNow(),
                    event -> commandBuffer.run(s -> EventRegistry.dispatch(event)));
        }
    }
}
