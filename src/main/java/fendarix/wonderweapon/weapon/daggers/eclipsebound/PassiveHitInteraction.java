/*
 * Stores a damage multiplier under the PassiveHit attribute, in the interaction's meta store at
 * CAST_SNAPSHOT, then finishes at once. It deals no damage itself. The value comes from the
 * asset's Multiplier field or from later tuning, and any later step that reads ImpactModifiers
 * from that key sees it.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.projectile.component.ImpactModifiers;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * Marks the hit as a passive proc by putting a PassiveHit multiplier into the cast snapshot,
 * so a later damage interaction with DamageAttribute PassiveHit is scaled by it.
 */
public class PassiveHitInteraction extends SimpleInstantInteraction implements Tunable {
    public static final String PASSIVE_HIT_ATTRIBUTE = "PassiveHit";

    private static final String WEAPON = "Eclipsebound";
    /**
     * Reads and writes multiplier directly, so a tuned value is used from the next firstRun on.
     */
    private static final List<TunableField<PassiveHitInteraction>> TUNABLE_FIELDS = List.of(
            TunableField.ofFloat("Passive_Hit_Multiplier", "Multiplier",
                    i -> i.multiplier, (i, v) -> i.multiplier = v));

    /**
     * Unlike NightPassiveGateInteraction, this registers for tuning on every decode, with no
     * condition.
     */
    public static final BuilderCodec<PassiveHitInteraction> CODEC =
            BuilderCodec.builder(PassiveHitInteraction.class, PassiveHitInteraction::new, SimpleInstantInteraction.CODEC)
                    .documentation("Marks the hit as a passive proc. A damage interaction later in the same hit with DamageAttribute PassiveHit is multiplied by Multiplier.")
                    .append(new KeyedCodec<>("Multiplier", Codec.FLOAT),
                            (i, v) -> i.multiplier = v,
                            i -> i.multiplier)
                    .documentation("Damage multiplier for the hit that procs the passive.")
                    .add()
                    .afterDecode(i -> TuningRegistry.registerMechanic(i, WEAPON, TUNABLE_FIELDS))
                    .build();

    /**
     * Default when the asset leaves Multiplier out.
     */
    private float multiplier = 1.25f;

    @Override
    public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
        TunableField.writeSection(this, TUNABLE_FIELDS, section, values);
    }

    @Override
    protected void firstRun(
            @Nonnull InteractionType type,
            @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler
    ) {
        // Built fresh on each run from the current multiplier, so tuning takes effect on the next
        // proc. PassiveHit is its only attribute.
        context.getMetaStore().putMetaObject(
                ImpactModifiers.CAST_SNAPSHOT,
                new ImpactModifiers(Map.of(PASSIVE_HIT_ATTRIBUTE, multiplier), null));
        // Always reports Finished, so this step never blocks the chain.
        context.getState().state = InteractionState.Finished;
    }
}
