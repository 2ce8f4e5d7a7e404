/* Stand-in for the host's FlockPlugin: makes flock entities (an EntityGroup of members) and finds an entity's flock. */
package com.hypixel.hytale.server.flock;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.group.EntityGroup;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.role.Role;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class FlockPlugin {
    private FlockPlugin() {
    }

    /** The flock entity the entity belongs to, or null when it is in none. */
    @Nullable
    public static Ref<EntityStore> getFlockReference(@Nonnull Ref<EntityStore> ref, @Nonnull ComponentAccessor<EntityStore> accessor) {
        FlockMembership membership = accessor.getComponent(ref, FlockMembership.getComponentType());
        return membership == null ? null : membership.getFlockRef();
    }

    /** Adds an empty flock entity; its members join with FlockMembershipSystems.join, the first becoming its leader. */
    @Nonnull
    public static Ref<EntityStore> createFlock(@Nonnull Store<EntityStore> store, @Nonnull Role role) {
        Holder<EntityStore> flock = new Holder<>();
        flock.putComponent(EntityGroup.getComponentType(), new EntityGroup());
        return store.addEntity(flock, AddReason.SPAWN);
    }
}
