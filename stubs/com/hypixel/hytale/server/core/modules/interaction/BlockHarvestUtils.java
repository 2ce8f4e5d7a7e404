/*
 * Stand-in for the host's BlockHarvestUtils: breaks a block for an entity. The stand-in has no
 * drops or break effects: once the command buffer is applied the block is empty, its block entity
 * gone with it.
 */
package com.hypixel.hytale.server.core.modules.interaction;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3i;

public final class BlockHarvestUtils {
    private BlockHarvestUtils() {
    }

    /**
     * Queues breaking the block at {@code position} by {@code source} (with {@code tool} in hand,
     * if any); {@code settings} are the host's break option flags, which change nothing here.
     */
    public static void performBlockBreak(@Nonnull Ref<EntityStore> source, @Nullable ItemStack tool, @Nonnull Vector3i position,
            int settings, @Nonnull Ref<ChunkStore> sectionRef, @Nonnull CommandBuffer<EntityStore> commandBuffer,
            @Nonnull Store<ChunkStore> chunkStore) {
        commandBuffer.run(store -> {
            ChunkStore blocks = chunkStore.getExternalData();
            if (blocks.getBlock(position.x, position.y, position.z) != ChunkStore.EMPTY_BLOCK_ID) {
                blocks.setBlock(position.x, position.y, position.z, ChunkStore.EMPTY_BLOCK_ID);
            }
        });
    }
}
