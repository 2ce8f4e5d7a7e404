/*
 * Switches the held item to a configured state the first time the interaction runs. CODEC reads
 * the TargetState string. firstRun checks it, then takes the held item, its container, its slot
 * and the command buffer from the interaction context. It passes them to
 * StateChangeUtil.switchState, which writes the new stack into the slot and refreshes the held
 * item in the entity's running interaction chains. Each failed check logs a warning and returns.
 * Any exception is caught and logged, so it never escapes firstRun.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.container.ItemContainer;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.FendaRixLogger;

public class ItemStanceChangeInteraction extends SimpleInstantInteraction {
    private static final HytaleLogger LOGGER = FendaRixLogger.get();
    /**
     * Adds one key, TargetState, to the base SimpleInstantInteraction codec. No validator is
     * attached, so a decoded instance can still hold null, and firstRun has to check for that.
     */
    public static final BuilderCodec<ItemStanceChangeInteraction> CODEC = BuilderCodec.builder(ItemStanceChangeInteraction.class, ItemStanceChangeInteraction::new, SimpleInstantInteraction.CODEC)
            .append(new KeyedCodec<>("TargetState", Codec.STRING), ItemStanceChangeInteraction::setTargetState, ItemStanceChangeInteraction::getTargetState).add()
            .build();

    /**
     * State ID later handed to ItemStack.withState. Null or empty makes every run a logged no-op.
     */
    private String targetState;

    public String getTargetState() {
        return this.targetState;
    }

    public void setTargetState(String targetState) {
        this.targetState = targetState;
    }

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler) {
        try {
            // Checked before reading anything from the context, so a misconfigured asset stops
            // here with a single warning.
            if (this.targetState == null || this.targetState.isEmpty()) {
                LOGGER.atWarning().log("ItemStanceChangeInteraction missing TargetState");
                return;
            }

            Ref<EntityStore> entityRef = context.getEntity();
            CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
            ItemStack heldItem = context.getHeldItem();
            // An empty hand or an empty stack has no state to switch, so the slot is left
            // untouched.
            if (heldItem == null || heldItem.isEmpty()) {
                LOGGER.atWarning().log("ItemStack is missing");
                return;
            }

            ItemContainer container = context.getHeldItemContainer();
            // The slot arrives as a byte, which selects the CommandBuffer overload of switchState.
            byte slot = context.getHeldItemSlot();

            if (container == null) {
                LOGGER.atWarning().log("Container is null");
                return;
            }

            // The command buffer is what switchState uses to look up the InteractionManager, so
            // the switch is skipped without one.
            if (commandBuffer == null) {
                LOGGER.atWarning().log("CommandBuffer is null");
                return;
            }

            StateChangeUtil.switchState(entityRef, commandBuffer, container, slot, heldItem, this.targetState);
        } catch (Exception e) {
            LOGGER.atWarning().log("Error executing ItemStanceChangeInteraction: %s", e.getMessage());
        }
    }
}
