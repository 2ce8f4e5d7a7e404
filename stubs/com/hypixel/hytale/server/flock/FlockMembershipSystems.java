/* Stand-in for the host's FlockMembershipSystems: moves an entity into a flock, leaving its old one. */
package com.hypixel.hytale.server.flock;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.group.EntityGroup;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public final class FlockMembershipSystems {
    private FlockMembershipSystems() {
    }

    /** Puts the entity in the flock's group (as leader when the group has none) and records its membership. */
    public static void join(@Nonnull Ref<EntityStore> ref, @Nonnull Ref<EntityStore> flockRef, @Nonnull Store<EntityStore> store) {
        EntityGroup group = store.getComponent(flockRef, EntityGroup.getComponentType());
        if (group == null) {
            throw new IllegalArgumentException("Not a flock: " + flockRef);
        }
        FlockMembership old = store.getComponent(ref, FlockMembership.getComponentType());
        if (old != null && old.getFlockRef().equals(flockRef)) {
            return;
        }
        if (old != null && old.getFlockRef().isValid()) {
            EntityGroup oldGroup = store.getComponent(old.getFlockRef(), EntityGroup.getComponentType());
            if (oldGroup != null) {
                oldGroup.remove(ref);
            }
        }
        group.add(ref);
        store.putComponent(ref, FlockMembership.getComponentType(), new FlockMembership(flockRef));
    }
}
