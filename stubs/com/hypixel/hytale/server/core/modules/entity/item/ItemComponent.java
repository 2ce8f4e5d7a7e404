/* Stand-in for the host's ItemComponent: the item stack a dropped item entity carries. */
package com.hypixel.hytale.server.core.modules.entity.item;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class ItemComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, ItemComponent> TYPE = ComponentType.create(ItemComponent.class);

    private ItemStack itemStack;

    public ItemComponent(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    public static ComponentType<EntityStore, ItemComponent> getComponentType() {
        return TYPE;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    public void setItemStack(ItemStack itemStack) {
        this.itemStack = itemStack;
    }

    @Override
    public ItemComponent clone() {
        return new ItemComponent(itemStack);
    }
}
