/* Stand-in for the host's EntityTickingSystem: ticked once for every matching entity each store tick. */
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;

public abstract class EntityTickingSystem<ECS> implements ISystem<ECS> {
    public boolean isParallel(int archetypeChunkSize, int taskCount) {
        return false;
    }

    public abstract void tick(float dt, int index, ArchetypeChunk<ECS> archetypeChunk, Store<ECS> store,
                              CommandBuffer<ECS> commandBuffer);
}
