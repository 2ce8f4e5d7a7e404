/*
 * Moves the hit count gathered by MortalVerdictStacksCountInteraction into the frozen stacks of
 * the wielder's MortalVerdictStacksComponent. It also writes this instance's two percent values
 * onto that component, where MortalVerdictStacksDamageSystem reads them when scaling damage. The
 * values start at the field defaults of 5 and 50, can be set from the codec keys, and can be
 * overwritten later through applyTuning. The component therefore takes whatever values the
 * interaction holds at the moment it runs.
 */
package fendarix.wonderweapon.weapon.greatsword.godslayer;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * Snapshots pendingHits into the stacks of the damage-buff component, clears
 * the pending count and copies the tuned bonus values onto the component.
 */
public class MortalVerdictStacksApplyInteraction extends SimpleInstantInteraction implements Tunable {

    private static final String WEAPON = "God_Slayer";

    /**
     * Each entry pairs a tuning key and unit with a getter and setter on one of the two fields.
     * The same list goes to TuningRegistry after decode and to writeSection in applyTuning, so a
     * new tunable field must be added here to be reachable by either.
     */
    private static final List<TunableField<MortalVerdictStacksApplyInteraction>> TUNABLE_FIELDS = List.of(
        TunableField.ofFloat("Bonus_Damage_Per_Stack_Percent", "Percent",
            i -> i.bonusPercentPerStack, (i, v) -> i.bonusPercentPerStack = v),
        TunableField.ofFloat("Max_Bonus_Damage_Percent", "Percent",
            i -> i.maxBonusPercent, (i, v) -> i.maxBonusPercent = v)
    );

    /**
     * Decoding fills the two floats from BonusPercentPerStack and MaxBonusPercent. It then passes
     * the finished instance to TuningRegistry under the God_Slayer name.
     */
    @Nonnull
    public static final BuilderCodec<MortalVerdictStacksApplyInteraction> CODEC = BuilderCodec.builder(MortalVerdictStacksApplyInteraction.class, MortalVerdictStacksApplyInteraction::new, SimpleInstantInteraction.CODEC)
        .append(new KeyedCodec<>("BonusPercentPerStack", Codec.FLOAT), (i, v) -> i.bonusPercentPerStack = v, i -> i.bonusPercentPerStack)
            .documentation("Bonus damage per stack, in percent.").add()
        .append(new KeyedCodec<>("MaxBonusPercent", Codec.FLOAT), (i, v) -> i.maxBonusPercent = v, i -> i.maxBonusPercent)
            .documentation("Maximum total bonus damage, in percent.").add()
        .afterDecode(i -> TuningRegistry.registerMechanic(i, WEAPON, TUNABLE_FIELDS))
        .build();

    private float bonusPercentPerStack = 5f;
    private float maxBonusPercent = 50f;

    @Override
    public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
        TunableField.writeSection(this, TUNABLE_FIELDS, section, values);
    }

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> ref = context.getEntity();
        // With no command buffer or a stale entity reference, the interaction still finishes, just
        // without touching any component.
        if (commandBuffer == null || !ref.isValid()) {
            context.getState().state = InteractionState.Finished;
            return;
        }

        MortalVerdictStacksComponent stacks = commandBuffer.getComponent(ref, MortalVerdictStacksComponent.getComponentType());
        // Entities lacking the component are skipped silently, because this interaction never adds
        // it.
        if (stacks != null) {
            // Pending hits become the frozen stack count in full, replacing any earlier count
            // rather than adding to it; three counted hits give exactly three stacks.
            stacks.setStacks(stacks.getPendingHits());
            // Clearing pending hits after the copy starts the next count at zero, so a second call
            // in a row leaves zero stacks.
            stacks.setPendingHits(0);
            stacks.setBonusPercentPerStack(this.bonusPercentPerStack);
            stacks.setMaxBonusPercent(this.maxBonusPercent);
        }

        context.getState().state = InteractionState.Finished;
    }
}
