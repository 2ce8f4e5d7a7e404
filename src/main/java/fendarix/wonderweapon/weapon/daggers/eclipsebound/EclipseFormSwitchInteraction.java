/*
 * Instant interaction that moves a held Eclipsebound item to its Day or Night state. The
 * TargetForm string comes from the interaction config through CODEC. On first run the form is
 * checked, the entity must not be vanished, and it must hold an Eclipsebound item in a container.
 * EclipseboundStateUtil.resolveState then picks the state from the chosen form and the world's
 * current day time, and StateChangeUtil swaps it into the held slot.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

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
import fendarix.wonderweapon.shared.StateChangeUtil;
import fendarix.wonderweapon.shared.TimeUtil;

/**
 * Interaction to switch Eclipsebound form (Day/Night) based on config value.
 */

public class EclipseFormSwitchInteraction extends SimpleInstantInteraction {
    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    public static final BuilderCodec<EclipseFormSwitchInteraction> CODEC = BuilderCodec.builder(EclipseFormSwitchInteraction.class, EclipseFormSwitchInteraction::new, SimpleInstantInteraction.CODEC)
            .append(new KeyedCodec<>("TargetForm", Codec.STRING), EclipseFormSwitchInteraction::setTargetForm, EclipseFormSwitchInteraction::getTargetForm)
            .add()
            .build();

    private String targetForm;

    public String getTargetForm() {
        return targetForm;
    }

    public void setTargetForm(String targetForm) {
        this.targetForm = targetForm;
    }

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
        try {
            // A missing or empty TargetForm only logs a warning and changes nothing.
            if (targetForm == null || targetForm.isEmpty()) {
                LOGGER.atWarning().log("EclipseFormSwitchInteraction missing TargetForm");
                return;
            }

            Ref<EntityStore> ref = context.getEntity();
            CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
            // Without a command buffer there is no store to read day time from or to queue the
            // change on, so it exits silently.
            if (commandBuffer == null) {
                return;
            }
            // Form switching is blocked while the Eclipsebound component reports the entity as
            // vanished.
            if (EclipseboundComponent.isVanished(commandBuffer, ref)) {
                return;
            }

            ItemStack heldItem = context.getHeldItem();
            if (!EclipseboundStateUtil.isEclipsebound(heldItem)) {
                return;
            }

            ItemContainer container = context.getHeldItemContainer();
            byte slot = context.getHeldItemSlot();
            if (container == null) {
                return;
            }

            // Only Night, in any letter case, selects the night form; every other value, typos
            // included, is treated as the day form.
            boolean nightForm = "Night".equalsIgnoreCase(targetForm);
            String targetState = EclipseboundStateUtil.resolveState(nightForm, TimeUtil.isDayTime(commandBuffer.getStore()));
            StateChangeUtil.switchState(ref, commandBuffer, container, slot, heldItem, targetState);
        } catch (Exception e) {
            // Any exception is logged by message only and is not rethrown.
            LOGGER.atWarning().log("Error executing EclipseFormSwitchInteraction: %s", e.getMessage());
        }
    }
}
