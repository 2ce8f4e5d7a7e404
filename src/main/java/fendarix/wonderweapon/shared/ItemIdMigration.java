/*
 * Rewrites item stacks whose ids are listed in ITEM_IDS when entities and block containers load.
 * Three migration systems cover entity inventories, dropped item entities and block item
 * containers. All of them go through migrate(ItemStack), which returns a new stack with the new id
 * or the same instance, and callers detect a change by reference inequality. renameKeys applies
 * renames such as WEAPON_KEYS to any map keyed by strings, dropping the old key.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.modules.block.components.ItemContainerBlock;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.item.ItemComponent;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import fendarix.wonderweapon.FendaRixLogger;

/**
 * Translates renamed item ids and weapon keys. The migration systems below
 * rewrite item stacks in entity inventories, dropped items and block
 * containers when they are loaded.
 */
public final class ItemIdMigration {

    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    // old item id to new item id
    public static final Map<String, String> ITEM_IDS = Map.of(
            "FendaRix_Soulblight_Longsword_V1", "FendaRix_Soulblight_Ashen_Longsword"
    );

    // old weapon key to new weapon key
    public static final Map<String, String> WEAPON_KEYS = Map.of(
            "Soulblight_V1", "Soulblight_Ashen"
    );

    private ItemIdMigration() {
    }

    /**
     * Returns a copy of the stack with its item id translated, or the stack
     * itself when there is nothing to change.
     */
    @Nullable
    public static ItemStack migrate(@Nullable ItemStack stack) {
        if (stack == null) {
            return null;
        }

        // An id that is not listed returns the same instance, which callers read as no change.
        String target = ITEM_IDS.get(stack.getItemId());
        if (target == null) {
            return stack;
        }

        // quantity, durability and metadata are carried over unchanged
        return new ItemStack(target, stack.getQuantity(), stack.getDurability(),
                stack.getMaxDurability(), stack.getMetadata());
    }

    /** Translates every stack in one container in place. Returns how many changed. */
    public static int migrate(@Nullable ItemContainer container) {
        if (container == null) {
            return 0;
        }

        // A one-element array holds the count because the lambda cannot assign to a local
        // variable.
        int[] changed = {0};
        container.replaceAll((slot, existing) -> {
            ItemStack migrated = migrate(existing);
            // This relies on migrate returning a new object only for translated stacks. An empty
            // slot gives null back, which compares equal and is not counted.
            if (migrated != existing) {
                changed[0]++;
            }
            return migrated;
        });
        return changed[0];
    }

    /**
     * Moves the values stored under renamed keys to the new keys. Returns
     * whether the map changed.
     */
    public static <V> boolean renameKeys(@Nonnull Map<String, V> map, @Nonnull Map<String, String> renames) {
        boolean changed = false;
        for (Map.Entry<String, String> rename : renames.entrySet()) {
            // The old key is removed first, so it disappears even when the new key already holds a
            // value. A missing old key, or one mapped to null, gives null and is skipped.
            V value = map.remove(rename.getKey());
            if (value == null) {
                continue;
            }

            // a value already stored under the new key wins
            if (!map.containsKey(rename.getValue())) {
                map.put(rename.getValue(), value);
            }
            // Reported as changed even when the new key kept its value. Example: {"Soulblight_V1":
            // a, "Soulblight_Ashen": b} becomes {"Soulblight_Ashen": b} and the method returns
            // true.
            changed = true;
        }
        return changed;
    }

    /** Covers every inventory component an entity can have. */
    public static class EntityInventories extends EntityModule.MigrationSystem {

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            // Matches entities that have any of the inventory component types.
            return Query.or(InventoryComponent.EVERYTHING);
        }

        @Override
        public void onEntityAdd(@Nonnull Holder<EntityStore> holder, @Nonnull AddReason reason, @Nonnull Store<EntityStore> store) {
            int changed = 0;
            // An entity can have several inventory types. Their counts are summed so one log line
            // covers them all.
            for (ComponentType<EntityStore, ? extends InventoryComponent> type : InventoryComponent.EVERYTHING) {
                InventoryComponent inventory = holder.getComponent(type);
                if (inventory != null) {
                    changed += migrate(inventory.getInventory());
                }
            }

            if (changed > 0) {
                LOGGER.atInfo().log("Migrated %d renamed item stacks in an entity inventory", changed);
            }
        }

        /**
         * Nothing is done on removal; migration happens only when an entity is added.
         */
        @Override
        public void onEntityRemoved(@Nonnull Holder<EntityStore> holder, @Nonnull RemoveReason reason, @Nonnull Store<EntityStore> store) {
        }
    }

    /** Loose items on the ground. */
    public static class DroppedItems extends EntityModule.MigrationSystem {

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return ItemComponent.getComponentType();
        }

        @Override
        public void onEntityAdd(@Nonnull Holder<EntityStore> holder, @Nonnull AddReason reason, @Nonnull Store<EntityStore> store) {
            ItemComponent item = holder.getComponent(ItemComponent.getComponentType());
            if (item == null) {
                return;
            }

            ItemStack current = item.getItemStack();
            ItemStack migrated = migrate(current);
            // The item is only set when the stack was translated, so unchanged items are never
            // rewritten.
            if (migrated != current) {
                item.setItemStack(migrated);
            }
        }

        @Override
        public void onEntityRemoved(@Nonnull Holder<EntityStore> holder, @Nonnull RemoveReason reason, @Nonnull Store<EntityStore> store) {
        }
    }

    /** Item containers in blocks. */
    public static class BlockContainers extends BlockModule.MigrationSystem {

        @Nonnull
        @Override
        public Query<ChunkStore> getQuery() {
            return ItemContainerBlock.getComponentType();
        }

        @Override
        public void onEntityAdd(@Nonnull Holder<ChunkStore> holder, @Nonnull AddReason reason, @Nonnull Store<ChunkStore> store) {
            ItemContainerBlock container = holder.getComponent(ItemContainerBlock.getComponentType());
            if (container == null) {
                return;
            }

            // The container is rewritten in place through replaceAll, and the log line appears
            // only when at least one stack changed.
            if (migrate(container.getItemContainer()) > 0) {
                LOGGER.atInfo().log("Migrated renamed item stacks in a block container");
            }
        }

        @Override
        public void onEntityRemoved(@Nonnull Holder<ChunkStore> holder, @Nonnull RemoveReason reason, @Nonnull Store<ChunkStore> store) {
        }
    }
}
