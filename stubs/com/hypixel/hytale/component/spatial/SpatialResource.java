/*
 * Stand-in for the host's SpatialResource: a store's index of items by position, queried with
 * collect(). The player resource (forPlayers) reads its store's players, the entities with a
 * PlayerRef and a TransformComponent, at their positions as they are when asked.
 */
package com.hypixel.hytale.component.spatial;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.joml.Vector3d;

public class SpatialResource<T, ECS> implements Resource<ECS> {
    private static final ThreadLocal<List<Object>> REFERENCE_LIST = ThreadLocal.withInitial(ArrayList::new);

    private final SpatialStructure<T> spatialStructure;

    /** {@code items} hands every indexed item with its position to the consumer it is given. */
    public SpatialResource(Consumer<BiConsumer<T, Vector3d>> items) {
        this.spatialStructure = new SpatialStructure<>(items);
    }

    /** The players of the store. */
    public static SpatialResource<Ref<EntityStore>, EntityStore> forPlayers(Store<EntityStore> store) {
        return new SpatialResource<>(visit -> {
            for (Ref<EntityStore> ref : store.getRefs()) {
                TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
                if (transform != null && store.getComponent(ref, PlayerRef.getComponentType()) != null) {
                    visit.accept(ref, transform.getPosition());
                }
            }
        });
    }

    public SpatialStructure<T> getSpatialStructure() {
        return spatialStructure;
    }

    /** An emptied list owned by the calling thread, reused by every call on that thread. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> getThreadLocalReferenceList() {
        List<Object> list = REFERENCE_LIST.get();
        list.clear();
        return (List<T>) list;
    }

    public static class SpatialStructure<T> {
        private final Consumer<BiConsumer<T, Vector3d>> items;

        SpatialStructure(Consumer<BiConsumer<T, Vector3d>> items) {
            this.items = items;
        }

        /** Adds to {@code out} every item within {@code radius} of {@code center}, the boundary included. */
        public void collect(Vector3d center, double radius, List<T> out) {
            items.accept((item, position) -> {
                if (position.distanceSquared(center) <= radius * radius) {
                    out.add(item);
                }
            });
        }
    }
}
