/*
 * Stand-in for the host's InteractionContext: what one running interaction chain works on. The
 * entity running it, the entity that owns it, the target it hit, the command buffer of the current
 * tick, the held item with its container and slot, the state the running interaction reports and
 * the chain's meta store.
 */
package com.hypixel.hytale.server.core.entity;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.meta.DynamicMetaStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

public class InteractionContext {
    private final Ref<EntityStore> entity;
    private final Ref<EntityStore> owningEntity;
    @Nullable
    private Ref<EntityStore> targetEntity;
    @Nullable
    private CommandBuffer<EntityStore> commandBuffer;
    @Nullable
    private ItemStack heldItem;
    @Nullable
    private ItemContainer heldItemContainer;
    private byte heldItemSlot = -1;
    private final State state = new State();
    private final DynamicMetaStore<InteractionContext> metaStore;
    @Nullable
    private InteractionChain chain;

    public InteractionContext(Ref<EntityStore> entity, Ref<EntityStore> owningEntity,
                              @Nullable CommandBuffer<EntityStore> commandBuffer) {
        this.entity = entity;
        this.owningEntity = owningEntity;
        this.commandBuffer = commandBuffer;
        this.metaStore = new DynamicMetaStore<>(this);
    }

    /**
     * A context for a chain the entity runs itself, holding the item in its hand (the hotbar's
     * active slot) when it has a hotbar.
     */
    public static InteractionContext forInteraction(InteractionManager manager, Ref<EntityStore> ref,
                                                    InteractionType type, CommandBuffer<EntityStore> commandBuffer) {
        InteractionContext context = new InteractionContext(ref, ref, commandBuffer);
        InventoryComponent.Hotbar hotbar = commandBuffer.getComponent(ref, InventoryComponent.Hotbar.getComponentType());
        if (hotbar != null) {
            context.heldItemContainer = hotbar.getInventory();
            context.heldItemSlot = (byte) hotbar.getActiveSlot();
            context.heldItem = context.heldItemContainer.getItemStack((short) context.heldItemSlot);
        }
        return context;
    }

    /** A copy of this context aimed at another target, with a copy of its meta objects. */
    public InteractionContext forTarget(Ref<EntityStore> target) {
        InteractionContext copy = new InteractionContext(entity, owningEntity, commandBuffer);
        copy.targetEntity = target;
        copy.heldItem = heldItem;
        copy.heldItemContainer = heldItemContainer;
        copy.heldItemSlot = heldItemSlot;
        copy.metaStore.putAll(metaStore);
        return copy;
    }

    public Ref<EntityStore> getEntity() {
        return entity;
    }

    public Ref<EntityStore> getOwningEntity() {
        return owningEntity;
    }

    @Nullable
    public Ref<EntityStore> getTargetEntity() {
        return targetEntity;
    }

    public void setTargetEntity(@Nullable Ref<EntityStore> targetEntity) {
        this.targetEntity = targetEntity;
    }

    @Nullable
    public CommandBuffer<EntityStore> getCommandBuffer() {
        return commandBuffer;
    }

    public void setCommandBuffer(@Nullable CommandBuffer<EntityStore> commandBuffer) {
        this.commandBuffer = commandBuffer;
    }

    @Nullable
    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(@Nullable ItemStack heldItem) {
        this.heldItem = heldItem;
    }

    @Nullable
    public ItemContainer getHeldItemContainer() {
        return heldItemContainer;
    }

    public byte getHeldItemSlot() {
        return heldItemSlot;
    }

    public State getState() {
        return state;
    }

    public DynamicMetaStore<InteractionContext> getMetaStore() {
        return metaStore;
    }

    /** The chain running this context; null until a chain is made for it. */
    @Nullable
    public InteractionChain getChain() {
        return chain;
    }

    void setChain(InteractionChain chain) {
        this.chain = chain;
    }

    /** The state the running interaction reports for this tick. */
    public static final class State {
        public InteractionState state = InteractionState.NotFinished;
    }
}
