/* Stand-in for the host's ItemContainer: a fixed number of slots, each holding an ItemStack or nothing (null). */
package com.hypixel.hytale.server.core.inventory.container;

import com.hypixel.hytale.server.core.inventory.ItemStack;

import java.util.function.BiFunction;

import javax.annotation.Nullable;

public class ItemContainer {
    private final ItemStack[] slots;

    public ItemContainer(short capacity) {
        this.slots = new ItemStack[capacity];
    }

    public short getCapacity() {
        return (short) slots.length;
    }

    @Nullable
    public ItemStack getItemStack(short slot) {
        return slots[slot];
    }

    /** Puts the stack in the slot and returns what was there. */
    @Nullable
    public ItemStack setItemStackForSlot(short slot, @Nullable ItemStack stack) {
        ItemStack previous = slots[slot];
        slots[slot] = stack;
        return previous;
    }

    /** Replaces every slot's stack (null for an empty slot) with what the function returns for it. */
    public void replaceAll(BiFunction<Short, ItemStack, ItemStack> function) {
        for (short slot = 0; slot < slots.length; slot++) {
            slots[slot] = function.apply(slot, slots[slot]);
        }
    }

    /** A copy with the same stacks in the same slots (stacks are immutable). */
    public ItemContainer copy() {
        ItemContainer copy = new ItemContainer(getCapacity());
        System.arraycopy(slots, 0, copy.slots, 0, slots.length);
        return copy;
    }
}
