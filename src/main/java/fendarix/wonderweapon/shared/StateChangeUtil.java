/*
 * Replaces an item stack with its variant in another state and keeps running interactions in step
 * with it. Both switchState overloads build the new stack with withState and write it into the
 * given container slot. They then fetch the entity's InteractionManager from a Store or a
 * CommandBuffer. Every chain and its forked chains are walked recursively, and the held item is
 * replaced in any context that points at that same container and slot. switchHeldState finds the
 * slot by scanning the hotbar for the exact held instance, then delegates to the Store overload.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.entity.InteractionChain;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/**
 * 切換裝備狀態的工具：以 ItemStack.withState 產生新物品，並同步互動鏈中的持握物品。
 */
public final class StateChangeUtil {

    private StateChangeUtil() {
    }

    /**
     * 以 {@link Store} 取得 InteractionManager。
     *
     * @param ref 目標實體
     * @param store 實體儲存
     * @param container 含物品的容器
     * @param slot 物品槽位
     * @param current 目前的物品堆疊
     * @param targetState 目標狀態 ID
     */
    public static void switchState(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
            @Nonnull ItemContainer container, short slot, @Nonnull ItemStack current, @Nonnull String targetState) {
        // The stack returned by withState is the one stored in the slot and pushed into chain
        // contexts. current only serves as its source.
        ItemStack next = current.withState(targetState);
        container.setItemStackForSlot(slot, next);

        InteractionManager im = store.getComponent(ref,
                InteractionModule.get().getInteractionManagerComponent());
        // The short slot is narrowed to byte to match the context's held-slot type. Example: slot
        // 3 stays 3, while a value above 127 wraps negative and would match no context.
        updateInteractionChains(im, container, (byte) slot, next);
    }

    /**
     * 以 {@link CommandBuffer} 取得 InteractionManager。
     *
     * @param ref 目標實體
     * @param commandBuffer ECS 命令緩衝
     * @param container 含物品的容器
     * @param slot 物品槽位
     * @param current 目前的物品堆疊
     * @param targetState 目標狀態 ID
     */
    public static void switchState(@Nonnull Ref<EntityStore> ref,
            @Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull ItemContainer container, byte slot,
            @Nonnull ItemStack current, @Nonnull String targetState) {
        ItemStack next = current.withState(targetState);
        container.setItemStackForSlot(slot, next);

        InteractionManager im = commandBuffer.getComponent(ref,
                InteractionModule.get().getInteractionManagerComponent());
        // Same steps as the Store overload, except the InteractionManager is read through the
        // command buffer and the slot is already a byte.
        updateInteractionChains(im, container, slot, next);
    }

    /**
     * 在實體的快捷欄中尋找目前持握的物品，並將其切換至指定狀態。
     * 若實體無快捷欄元件或找不到指定物品，則方法不會執行任何操作。
     *
     * @param ref 擁有快捷欄的實體參照
     * @param store 實體儲存
     * @param heldItem 目前持握的物品堆疊
     * @param targetState 目標狀態 ID
     */
    public static void switchHeldState(@Nonnull Ref<EntityStore> ref,
            @Nonnull Store<EntityStore> store, @Nonnull ItemStack heldItem, @Nonnull String targetState) {
        InventoryComponent.Hotbar hotbarComponent = store.getComponent(ref,
                InventoryComponent.Hotbar.getComponentType());
        if (hotbarComponent == null) {
            return;
        }
        ItemContainer container = hotbarComponent.getInventory();
        // Scans from slot 0 upward and stops at the first match, so at most one slot changes.
        for (int i = 0; i < container.getCapacity(); i++) {
            // Reference equality: only the very same ItemStack instance matches. An equal but
            // distinct stack leaves the hotbar unchanged.
            if (container.getItemStack((short) i) == heldItem) {
                switchState(ref, store, container, (short) i, heldItem, targetState);
                return;
            }
        }
    }

    /**
     * A null manager skips the chain refresh, but the slot has already been rewritten by the
     * caller.
     */
    private static void updateInteractionChains(InteractionManager im, ItemContainer container, byte slot,
            ItemStack next) {
        if (im == null) {
            return;
        }
        for (InteractionChain chain : im.getChains().values()) {
            updateChainHeldItem(chain, container, slot, next);
        }
    }

    private static void updateChainHeldItem(InteractionChain chain, ItemContainer container, byte slot, ItemStack next) {
        InteractionContext ctx = chain.getContext();
        // Container is compared by reference, so contexts holding a different container with the
        // same slot number are left alone. A null context is skipped, but its forks are still
        // visited.
        if (ctx != null && ctx.getHeldItemContainer() == container && ctx.getHeldItemSlot() == slot) {
            ctx.setHeldItem(next);
        }
        // Recursion goes as deep as the forking does, reaching every descendant chain.
        for (InteractionChain forkedChain : chain.getForkedChains().values()) {
            updateChainHeldItem(forkedChain, container, slot, next);
        }
    }
}
