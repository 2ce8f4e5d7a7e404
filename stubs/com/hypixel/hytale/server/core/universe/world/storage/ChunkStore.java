/* Stand-in for the host's ChunkStore: the external data of a world's chunk Store (blocks and block entities). */
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ChunkStore {
    /** The component types and systems every world's chunk store runs. */
    public static final ComponentRegistry<ChunkStore> REGISTRY = new ComponentRegistry<>();

    private final World world;
    private final Store<ChunkStore> store;

    public ChunkStore(World world) {
        this.world = world;
        this.store = new Store<>(REGISTRY, this);
    }

    public World getWorld() {
        return world;
    }

    public Store<ChunkStore> getStore() {
        return store;
    }

    // ---- Block storage (world helpers) ----
    // Block ids by position (BlockType asset indexes; unset positions hold the empty block). A
    // 32-block cube that has held a block is a section, an entity in this store; block entities
    // (such as item containers) are entities here too, kept by their block's position.

    /** The block id of the empty block (air), what every position holds until set. */
    public static final int EMPTY_BLOCK_ID = 0;
    private static final int SECTION_SHIFT = 5;

    private record BlockPos(int x, int y, int z) {
    }

    private final Map<BlockPos, Integer> blocks = new HashMap<>();
    private final Map<BlockPos, Ref<ChunkStore>> sections = new HashMap<>();

    public int getBlock(int x, int y, int z) {
        return blocks.getOrDefault(new BlockPos(x, y, z), EMPTY_BLOCK_ID);
    }

    /** Sets the block id at the position. */
    public void setBlock(int x, int y, int z, int blockId) {
        BlockPos pos = new BlockPos(x, y, z);
        if (blockId == EMPTY_BLOCK_ID) {
            blocks.remove(pos);
            return;
        }
        blocks.put(pos, blockId);
        sections.computeIfAbsent(new BlockPos(x >> SECTION_SHIFT, y >> SECTION_SHIFT, z >> SECTION_SHIFT),
                section -> store.addEntity(new Holder<>(), AddReason.LOAD));
    }

    /** Sets the block of the given BlockType key at the position. */
    public void setBlock(int x, int y, int z, String blockTypeKey) {
        int blockId = BlockType.getAssetMap().getIndex(blockTypeKey);
        if (blockId == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Unknown block type " + blockTypeKey);
        }
        setBlock(x, y, z, blockId);
    }

    /** The section entity holding the block's position, or null where no block was ever set in it. */
    @Nullable
    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        return sections.get(new BlockPos(x >> SECTION_SHIFT, y >> SECTION_SHIFT, z >> SECTION_SHIFT));
    }

}
