/* Stand-in for the host's ItemStack: an immutable stack of one item id with quantity, durability and metadata. */
package com.hypixel.hytale.server.core.inventory;

import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import org.bson.BsonDocument;

import javax.annotation.Nullable;

public class ItemStack {
    private final String itemId;
    private final int quantity;
    private final double durability;
    private final double maxDurability;
    @Nullable
    private final BsonDocument metadata;

    public ItemStack(String itemId, int quantity) {
        this(itemId, quantity, 0.0, 0.0, null);
    }

    public ItemStack(String itemId, int quantity, double durability, double maxDurability, @Nullable BsonDocument metadata) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.durability = durability;
        this.maxDurability = maxDurability;
        this.metadata = metadata;
    }

    public String getItemId() {
        return itemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getDurability() {
        return durability;
    }

    public double getMaxDurability() {
        return maxDurability;
    }

    @Nullable
    public BsonDocument getMetadata() {
        return metadata;
    }

    public boolean isEmpty() {
        return quantity <= 0;
    }

    /** The item asset of this stack's id, null when no such item is loaded. */
    @Nullable
    public Item getItem() {
        return Item.getAssetMap().getAsset(itemId);
    }

    /** A copy of this stack switched to the item id of the given state of its item. */
    public ItemStack withState(String state) {
        Item item = getItem();
        String stateItemId = item == null ? null : item.getItemIdForState(state);
        if (stateItemId == null) {
            throw new IllegalArgumentException("Item " + itemId + " has no state " + state);
        }
        return new ItemStack(stateItemId, quantity, durability, maxDurability, metadata);
    }

    @Override
    public String toString() {
        return "ItemStack[" + itemId + " x" + quantity + "]";
    }
}
