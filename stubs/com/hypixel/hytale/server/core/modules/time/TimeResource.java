/* Stand-in for the host's TimeResource: a world's clock, starting at the epoch and advanced by each world tick. */
package com.hypixel.hytale.server.core.modules.time;

import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;

public class TimeResource implements Resource<EntityStore> {
    private static final ResourceType<EntityStore, TimeResource> TYPE = ResourceType.create(TimeResource::new);

    private Instant now = Instant.EPOCH;

    public static ResourceType<EntityStore, TimeResource> getResourceType() {
        return TYPE;
    }

    public Instant getNow() {
        return now;
    }

    /** Moves the clock on by one tick of dt seconds; the world calls this each tick. */
    public void advance(float dt) {
        now = now.plusNanos((long) (dt * 1_000_000_000.0));
    }
}
