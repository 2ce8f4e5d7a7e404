/* Stand-in for the host's EntityModule: entity migration systems and the player spatial resource. */
package com.hypixel.hytale.server.core.modules.entity;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.component.system.HolderSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class EntityModule {
    private static final EntityModule INSTANCE = new EntityModule();

    private final ResourceType<EntityStore, SpatialResource<Ref<EntityStore>, EntityStore>> playerSpatialResourceType =
            ResourceType.forStore(SpatialResource::forPlayers);

    public static EntityModule get() {
        return INSTANCE;
    }

    public ResourceType<EntityStore, SpatialResource<Ref<EntityStore>, EntityStore>> getPlayerSpatialResourceType() {
        return playerSpatialResourceType;
    }

    /** Sees an entity's holder before the entity is added to a store, to bring old data up to date. */
    public abstract static class MigrationSystem extends HolderSystem<EntityStore> {
    }
}
