/*
 * Stand-in for the host's GroundFollowProjectile: of the ground-hugging projectile, only its ground
 * search, which finds the level to stand at above the first fully supportive block below a point.
 */
package com.hypixel.hytale.server.core.modules.projectile.component;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import javax.annotation.Nonnull;

public class GroundFollowProjectile {
    /**
     * Scanning down from y for at most {@code maxDrop} blocks, the first level whose block below is
     * fully supportive (the top of the ground), or Integer.MIN_VALUE when there is none in reach.
     */
    public static int findGroundBelow(@Nonnull World world, int x, int y, int z, int maxDrop) {
        ChunkStore blocks = world.getChunkStore();
        for (int level = y; level >= y - maxDrop; level--) {
            BlockType below = BlockType.getAssetMap().getAsset(blocks.getBlock(x, level - 1, z));
            if (below != null && below.isFullySupportive()) {
                return level;
            }
        }
        return Integer.MIN_VALUE;
    }
}
