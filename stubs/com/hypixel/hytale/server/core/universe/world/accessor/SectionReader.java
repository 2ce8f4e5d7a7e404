/* Stand-in for the host's SectionReader: reads block ids by world position from a world's chunk store. */
package com.hypixel.hytale.server.core.universe.world.accessor;

import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

public class SectionReader {
    private final ChunkStore chunkStore;

    public SectionReader(@Nonnull ChunkStore chunkStore) {
        this.chunkStore = chunkStore;
    }

    /** The block id at the position; ChunkStore.EMPTY_BLOCK_ID where there is no block. */
    public int getBlock(int x, int y, int z) {
        return chunkStore.getBlock(x, y, z);
    }
}
