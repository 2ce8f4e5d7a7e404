/* Stand-in for the host's IEntityFilter: decides whether an entity an NPC sensor sees passes. */
package com.hypixel.hytale.server.npc.corecomponents;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.instructions.ExecutionSupport;

import javax.annotation.Nonnull;

public interface IEntityFilter {
    boolean matchesEntity(@Nonnull Ref<EntityStore> selfRef, @Nonnull Ref<EntityStore> targetRef,
            @Nonnull ExecutionSupport executionSupport, @Nonnull Store<EntityStore> store);

    /** Relative cost, so cheaper filters can run first. */
    int cost();
}
