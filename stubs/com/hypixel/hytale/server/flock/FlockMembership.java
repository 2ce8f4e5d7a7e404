/* Stand-in for the host's FlockMembership: names the flock entity an entity belongs to. */
package com.hypixel.hytale.server.flock;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class FlockMembership implements Component<EntityStore> {
    private static final ComponentType<EntityStore, FlockMembership> TYPE = ComponentType.create(FlockMembership.class);

    private final Ref<EntityStore> flockRef;

    public FlockMembership(Ref<EntityStore> flockRef) {
        this.flockRef = flockRef;
    }

    public static ComponentType<EntityStore, FlockMembership> getComponentType() {
        return TYPE;
    }

    public Ref<EntityStore> getFlockRef() {
        return flockRef;
    }

    @Override
    public FlockMembership clone() {
        return new FlockMembership(flockRef);
    }
}
