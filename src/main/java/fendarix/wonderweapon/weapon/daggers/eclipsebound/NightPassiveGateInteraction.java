/*
 * Decides on its first run whether the night passive may go on, by setting the interaction state
 * to Finished or Failed. When ZephyrIntegration reports it is available, readiness just means its
 * vanish cooldown is not running. Otherwise the caster's EclipseboundComponent holds a
 * PassiveCooldown keyed to the current selection's meta store. cooldownSeconds comes from the
 * asset codec and can later be rewritten through TuningRegistry.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.protocol.WaitForDataFrom;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.meta.DynamicMetaStore;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.none.SelectInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.integrations.ZephyrIntegration;
import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * The gate before the night passive. While Zephyr is available, its vanish cooldown decides.
 * Otherwise the passive's own cooldown in EclipseboundComponent applies, and every target hit
 * by the activation that procs it gets through.
 */
public class NightPassiveGateInteraction extends SimpleInstantInteraction implements Tunable {
    private static final String WEAPON = "Eclipsebound";
    /**
     * The single tunable field, bound to cooldownSeconds. applyTuning writes incoming values
     * through its setter.
     */
    private static final List<TunableField<NightPassiveGateInteraction>> TUNABLE_FIELDS = List.of(
            TunableField.ofFloat("Night_Passive_Cooldown_Seconds", "Seconds",
                    i -> i.cooldownSeconds, (i, v) -> i.cooldownSeconds = v));

    /**
     * afterDecode runs registerTuning on each decoded instance, right after its fields are set.
     */
    public static final BuilderCodec<NightPassiveGateInteraction> CODEC =
            BuilderCodec.builder(NightPassiveGateInteraction.class, NightPassiveGateInteraction::new, SimpleInstantInteraction.CODEC)
                    .documentation("Lets the night passive through when it is ready. With Zephyr installed it follows Zephyr's vanish cooldown, otherwise its own cooldown, where every target hit by the activation that procs it gets through.")
                    .append(new KeyedCodec<>("CooldownSeconds", Codec.FLOAT),
                            (i, v) -> i.cooldownSeconds = v,
                            i -> i.cooldownSeconds)
                    .documentation("Seconds after a proc before another activation can proc the night passive. Only used when Zephyr is not installed.")
                    .add()
                    .afterDecode(NightPassiveGateInteraction::registerTuning)
                    .build();

    /**
     * Default used when the asset omits CooldownSeconds; firstRun turns 5.0 into 5 000 ms.
     */
    private float cooldownSeconds = 5.0f;

    private void registerTuning() {
        if (ZephyrIntegration.get().isInstalled()) {
            // Zephyr owns the cooldown, so this one is never read
            return;
        }
        TuningRegistry.registerMechanic(this, WEAPON, TUNABLE_FIELDS);
    }

    @Override
    public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
        TunableField.writeSection(this, TUNABLE_FIELDS, section, values);
    }

    @Nonnull
    @Override
    public WaitForDataFrom getWaitForDataFrom() {
        return WaitForDataFrom.Server;
    }

    @Override
    protected void firstRun(
            @Nonnull InteractionType type,
            @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler
    ) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> ref = context.getEntity();
        // With no command buffer or no live entity there is nothing to check, so the gate fails.
        if (commandBuffer == null || ref == null || !ref.isValid()) {
            context.getState().state = InteractionState.Failed;
            return;
        }

        ZephyrIntegration zephyr = ZephyrIntegration.get();
        // This path tests isAvailable, while registerTuning tests isInstalled. The Zephyr path
        // never reads EclipseboundComponent or cooldownSeconds.
        if (zephyr.isAvailable()) {
            boolean ready = !zephyr.isVanishOnCooldown(ref.getStore(), ref);
            context.getState().state = ready ? InteractionState.Finished : InteractionState.Failed;
            return;
        }

        EclipseboundComponent component = commandBuffer.getComponent(ref, EclipseboundComponent.TYPE);
        // A caster without the component has no cooldown to consult, so the passive is blocked.
        if (component == null) {
            context.getState().state = InteractionState.Failed;
            return;
        }

        // The select meta store stands in for the identity of the current activation. It may be
        // absent, and then tryProc passes only once the cooldown has run out.
        DynamicMetaStore<Interaction> activation =
                context.getMetaStore().getIfPresentMetaObject(SelectInteraction.SELECT_META_STORE);

        // Example: 5 s gives 5 000 ms. A proc at t sets ready at t + 5 000; later hits of that
        // same activation still pass, while other activations fail until then.
        boolean ready = component.nightPassiveCooldown.tryProc(
                activation,
                System.currentTimeMillis(),
                (long) (cooldownSeconds * 1000));
        context.getState().state = ready ? InteractionState.Finished : InteractionState.Failed;
    }
}
