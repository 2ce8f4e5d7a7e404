/*
 * Stand-in for the host's InventoryComponent: one section of an entity's inventory, holding an
 * ItemContainer. Hotbar (with the active slot, whose stack is the item in hand) and Storage are its
 * kinds; EVERYTHING lists their component types.
 */
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

public abstract class InventoryComponent implements Component<EntityStore> {
    // Kept here rather than in the subclasses, so they exist before EVERYTHING is built.
    private static final ComponentType<EntityStore, Hotbar> HOTBAR = ComponentType.create(Hotbar.class, Hotbar::new);
    private static final ComponentType<EntityStore, Storage> STORAGE = ComponentType.create(Storage.class, Storage::new);
    @SuppressWarnings("unchecked")
    public static final ComponentType<EntityStore, ? extends InventoryComponent>[] EVERYTHING =
            new ComponentType[] {HOTBAR, STORAGE};

    private final ItemContainer inventory;

    protected InventoryComponent(ItemContainer inventory) {
        this.inventory = inventory;
    }

    public ItemContainer getInventory() {
        return inventory;
    }

    @Override
    public abstract InventoryComponent clone();

    /** The stack in the active hotbar slot, null without a hotbar or with that slot empty. */
    @Nullable
    public static ItemStack getItemInHand(ComponentAccessor<EntityStore> accessor, Ref<EntityStore> ref) {
        Hotbar hotbar = accessor.getComponent(ref, Hotbar.getComponentType());
        return hotbar == null ? null : hotbar.getInventory().getItemStack(hotbar.getActiveSlot());
    }

    /** The hotbar: its active slot holds the item in hand. */
    public static class Hotbar extends InventoryComponent {
        public static final short CAPACITY = 9;

        private byte activeSlot;

        public Hotbar() {
            this(new ItemContainer(CAPACITY));
        }

        public Hotbar(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Hotbar> getComponentType() {
            return HOTBAR;
        }

        public byte getActiveSlot() {
            return activeSlot;
        }

        public void setActiveSlot(byte activeSlot) {
            this.activeSlot = activeSlot;
        }

        @Override
        public Hotbar clone() {
            Hotbar copy = new Hotbar(getInventory().copy());
            copy.activeSlot = activeSlot;
            return copy;
        }
    }

    /** The main storage of an inventory. */
    public static class Storage extends InventoryComponent {
        public static final short CAPACITY = 36;

        public Storage() {
            this(new ItemContainer(CAPACITY));
        }

        public Storage(ItemContainer inventory) {
            super(inventory);
        }

        public static ComponentType<EntityStore, Storage> getComponentType() {
            return STORAGE;
        }

        @Override
        public Storage clone() {
            return new Storage(getInventory().copy());
        }
    }
}
