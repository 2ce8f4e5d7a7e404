/* Stand-in for the host's BlockModule: block-entity migration systems. */
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.component.system.HolderSystem;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class BlockModule {
    /** Sees a block entity's holder before it is added to a chunk store, to bring old data up to date. */
    public abstract static class MigrationSystem extends HolderSystem<ChunkStore> {
    }
}
