/* Stand-in for the host's ItemContainerBlock: a block entity (such as a chest) holding an ItemContainer. */
package com.hypixel.hytale.server.core.modules.block.components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class ItemContainerBlock implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, ItemContainerBlock> TYPE = ComponentType.create(ItemContainerBlock.class);

    private final ItemContainer itemContainer;

    public ItemContainerBlock(ItemContainer itemContainer) {
        this.itemContainer = itemContainer;
    }

    public static ComponentType<ChunkStore, ItemContainerBlock> getComponentType() {
        return TYPE;
    }

    public ItemContainer getItemContainer() {
        return itemContainer;
    }

    @Override
    public ItemContainerBlock clone() {
        return new ItemContainerBlock(itemContainer.copy());
    }
}
