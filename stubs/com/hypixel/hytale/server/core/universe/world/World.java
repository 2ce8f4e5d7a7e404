/*
 * Stand-in for the host's World: a named world with its entity store and chunk store. Each tick
 * runs the tasks handed to execute(), moves the world clock on, then ticks both stores.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.modules.time.TimeResource;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

public class World {
    private final String name;
    private final WorldConfig worldConfig;
    private final EntityStore entityStore;
    private final ChunkStore chunkStore;
    private final List<Runnable> tasks = new ArrayList<>();

    public World(String name, WorldConfig worldConfig) {
        this.name = name;
        this.worldConfig = worldConfig;
        this.entityStore = new EntityStore(this);
        this.chunkStore = new ChunkStore(this);
    }

    public String getName() {
        return name;
    }

    public WorldConfig getWorldConfig() {
        return worldConfig;
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    /** Runs the task on the world thread at the next tick. */
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void tick(float dt) {
        List<Runnable> due;
        synchronized (tasks) {
            due = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : due) {
            task.run();
        }
        entityStore.getStore().getResource(TimeResource.getResourceType()).advance(dt);
        entityStore.getStore().tick(dt);
        chunkStore.getStore().tick(dt);
    }
}
