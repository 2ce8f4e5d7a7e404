/*
 * Runs on the entity struck by a Heartroot hit and builds that victim's slow stacks. Each hit adds
 * a configured count to the victim's HeartrootStackComponent, creating the component on first
 * contact, and resets its decay timer. When the accumulated count reaches the per-stack threshold,
 * one stack is added and HeartrootSlowEffects.swap moves the victim to the next slow tier.
 * HeartrootStackDecaySystem later reads the timer and decay length written here to remove stacks
 * over time.
 */
package fendarix.wonderweapon.weapon.daggers.heartroot;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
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
 * Heartroot slow-stack builder, run on the hit target.
 * <p>
 * Each call honours the per-victim {@link HeartrootStackComponent} counter:
 * refreshes the decay timer, increments {@code hitsSinceLastStack} by the
 * configured {@code Stacks} value, and adds one stack (and the matching
 * Slow_N effect) every {@code HitsPerStack} accumulated hits. Once the stack
 * cap is reached, further hits only refresh the decay timer.
 */
public class HeartrootSlowOnHitInteraction extends SimpleInstantInteraction implements Tunable {
    private static final String WEAPON = "Heartroot";
    /**
     * Only hitsPerStack and stackDecaySeconds are exposed to tuning; hitStacks is set solely from
     * asset data.
     */
    private static final List<TunableField<HeartrootSlowOnHitInteraction>> TUNABLE_FIELDS = List.of(
            TunableField.ofInt("Hits_Per_Slow_Stack", "Count",
                    i -> i.hitsPerStack, (i, v) -> i.hitsPerStack = v),
            TunableField.ofFloat("Slow_Stack_Decay_Seconds", "Seconds",
                    i -> i.stackDecaySeconds, (i, v) -> i.stackDecaySeconds = v));

    /**
     * Each key uses appendInherited, so a child asset that omits a value takes the parent's;
     * afterDecode registers every decoded instance with the tuning registry.
     */
    public static final BuilderCodec<HeartrootSlowOnHitInteraction> CODEC = BuilderCodec
            .builder(HeartrootSlowOnHitInteraction.class, HeartrootSlowOnHitInteraction::new,
                    SimpleInstantInteraction.CODEC)
            .documentation("Builds slow stacks on the target.")
            .appendInherited(new KeyedCodec<>("HitsPerStack", Codec.INTEGER),
                    (i, v) -> i.hitsPerStack = v,
                    i -> i.hitsPerStack,
                    (i, parent) -> i.hitsPerStack = parent.hitsPerStack)
            .documentation("Hits needed to add one slow stack.").add()
            .appendInherited(new KeyedCodec<>("StackDecaySeconds", Codec.FLOAT),
                    (i, v) -> i.stackDecaySeconds = v,
                    i -> i.stackDecaySeconds,
                    (i, parent) -> i.stackDecaySeconds = parent.stackDecaySeconds)
            .documentation("Seconds without a hit before one stack decays.").add()
            .appendInherited(new KeyedCodec<>("Stacks", Codec.INTEGER),
                    (i, v) -> i.hitStacks = v,
                    i -> i.hitStacks,
                    (i, parent) -> i.hitStacks = parent.hitStacks)
            .documentation("Hits this counts as, e.g. 2 for the charged pounce.").add()
            // Registers this interaction's tunable fields with the tuning registry.
            .afterDecode(i -> TuningRegistry.registerMechanic(i, WEAPON, TUNABLE_FIELDS))
            .build();

    @Override
    public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
        // Writes tuned values from the named section into this instance through the same getter
        // and setter pairs.
        TunableField.writeSection(this, TUNABLE_FIELDS, section, values);
    }

    // Defaults: 4 hits per stack, 3s decay, 1 hit counted per call.
    private int hitsPerStack = 4;

    private float stackDecaySeconds = 3.0f;

    /**
     * How many hits one call counts as; larger values reach a stack in fewer calls.
     */
    private int hitStacks = 1;

    /**
     * Left empty, so nothing of the stacking is simulated; all of it happens in firstRun.
     */
    @Override
    protected void simulateFirstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler) {
    }

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> targetRef = context.getTargetEntity();
        // Missing command buffer or an absent or invalid target ends the hit with no effect.
        if (commandBuffer == null || targetRef == null || !targetRef.isValid())
            return;
        // Until all five slow effects resolve, hits neither create the component nor count.
        if (!HeartrootSlowEffects.resolve())
            return;

        EffectControllerComponent targetEffects = commandBuffer.getComponent(targetRef,
                EffectControllerComponent.getComponentType());
        if (targetEffects == null)
            return;

        HeartrootStackComponent stacks = commandBuffer.getComponent(targetRef,
                HeartrootStackComponent.getComponentType());
        if (stacks == null) {
            // Added through the command buffer; the new instance is mutated right below, so the
            // first hit already counts.
            stacks = new HeartrootStackComponent();
            commandBuffer.putComponent(targetRef, HeartrootStackComponent.getComponentType(), stacks);
        }
        // Decay length and timer are overwritten on every hit, so the last Heartroot interaction
        // to land decides how fast stacks decay.
        stacks.setStackDecaySeconds(stackDecaySeconds);
        stacks.setDecayTimerSeconds(stackDecaySeconds);

        // MAX_STACKS cap — extra hits at the cap are no-ops, don't even build
        // toward the next tier.
        if (stacks.getCurrentStacks() >= HeartrootSlowEffects.MAX_STACKS) {
            return;
        }

        // Example with 4 hits per stack and 1 per call: calls one to three leave the counter at 1,
        // 2, 3 and return; the fourth reaches 4 and adds a stack.
        stacks.addHitsSinceLastStack(hitStacks);
        if (stacks.getHitsSinceLastStack() < hitsPerStack) {
            return;
        }

        int previousStack = stacks.getCurrentStacks();
        stacks.incrementStacks();
        // Subtracting rather than zeroing keeps overflow: 3 accumulated plus a 2-hit call gives 5,
        // one stack, and 1 carried toward the next.
        stacks.setHitsSinceLastStack(stacks.getHitsSinceLastStack() - hitsPerStack);
        // Only one stack is added per call, even if the counter exceeds twice the threshold; the
        // excess carries over.
        HeartrootSlowEffects.swap(targetRef, targetEffects, commandBuffer, previousStack, stacks.getCurrentStacks(),
                stackDecaySeconds);
    }
}
