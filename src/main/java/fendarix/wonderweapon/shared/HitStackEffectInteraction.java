/*
 * An instant interaction that runs on a hit. It resolves the configured effect and skips targets
 * that already have it. Otherwise it adds hits to a counter on the target's HitStackComponent,
 * keyed by weapon and mechanic. When the count reaches the threshold, it adds the effect and
 * records the bonus for HitStackBonusDamageSystem. Settings are decoded through CODEC and can
 * inherit from a parent. Instances decoded from an asset register their fields with
 * TuningRegistry, and applyTuning later overwrites those fields. All work happens in firstRun
 * through the command buffer.
 */
package fendarix.wonderweapon.shared;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * Counts hits on the target and applies an effect once enough land. The
 * counter lives on the target, keyed by weapon and mechanic. The values are
 * registered with {@link TuningRegistry} so they can be tuned in game.
 */
public class HitStackEffectInteraction extends SimpleInstantInteraction implements Tunable {

    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    /**
     * Each appendInherited entry binds a key to a setter and a getter, plus a step that copies the
     * parent's value when inheriting.
     */
    public static final BuilderCodec<HitStackEffectInteraction> CODEC = BuilderCodec.builder(HitStackEffectInteraction.class, HitStackEffectInteraction::new, SimpleInstantInteraction.CODEC)
            .documentation("Counts hits on the target and applies an effect once enough land. Hits do not count while the target already has the effect.")
            .appendInherited(new KeyedCodec<>("Weapon", Codec.STRING), (i, v) -> i.weapon = v, i -> i.weapon, (i, parent) -> i.weapon = parent.weapon)
            .documentation("Weapon this mechanic belongs to, as shown in the /www settings page.")
            .add()
            .appendInherited(new KeyedCodec<>("Mechanic", Codec.STRING), (i, v) -> i.mechanic = v, i -> i.mechanic, (i, parent) -> i.mechanic = parent.mechanic)
            .documentation("Name of the mechanic, e.g. Burn. It prefixes the /www settings and keeps this hit count separate from other mechanics.")
            .add()
            .appendInherited(new KeyedCodec<>("EffectId", Codec.STRING), (i, v) -> i.effectId = v, i -> i.effectId, (i, parent) -> i.effectId = parent.effectId)
            .documentation("Entity effect applied once enough hits land.")
            .add()
            .appendInherited(new KeyedCodec<>("HitsToApply", Codec.INTEGER), (i, v) -> i.hitsToApply = v, i -> i.hitsToApply, (i, parent) -> i.hitsToApply = parent.hitsToApply)
            .documentation("Hits needed to apply the effect.")
            .add()
            .appendInherited(new KeyedCodec<>("DurationSeconds", Codec.FLOAT), (i, v) -> i.durationSeconds = v, i -> i.durationSeconds, (i, parent) -> i.durationSeconds = parent.durationSeconds)
            .documentation("How long the effect lasts, in seconds.")
            .add()
            .appendInherited(new KeyedCodec<>("HitWindowSeconds", Codec.FLOAT), (i, v) -> i.hitWindowSeconds = v, i -> i.hitWindowSeconds, (i, parent) -> i.hitWindowSeconds = parent.hitWindowSeconds)
            .documentation("The hit count resets if the target goes this many seconds without being hit.")
            .add()
            .appendInherited(new KeyedCodec<>("BonusDamagePercent", Codec.FLOAT), (i, v) -> i.bonusDamagePercent = v, i -> i.bonusDamagePercent, (i, parent) -> i.bonusDamagePercent = parent.bonusDamagePercent)
            .documentation("Extra damage the target takes from every source while it has the effect. 0 for none.")
            .add()
            .appendInherited(new KeyedCodec<>("Stacks", Codec.INTEGER), (i, v) -> i.hitStacks = v, i -> i.hitStacks, (i, parent) -> i.hitStacks = parent.hitStacks)
            .documentation("Hits this counts as, e.g. 2 for the charged pounce.")
            .add()
            .afterDecode((i, extraInfo) -> {
                // Only instances decoded as part of an asset register for tuning. Decodes with any
                // other kind of extra info leave tunableFields empty.
                if (extraInfo instanceof AssetExtraInfo) i.registerTuning();
            })
            .build();

    private String weapon;
    private String mechanic;
    private String effectId;
    /**
     * These defaults hold when neither the asset nor its parents set the key.
     */
    private int hitsToApply = 4;
    private float durationSeconds = 3f;
    private float hitWindowSeconds = 5f;
    private float bonusDamagePercent = 0f;
    /**
     * Hits added per landed hit. With Stacks 2 and HitsToApply 4, two hits apply the effect.
     */
    private int hitStacks = 1;

    // the bonus damage field is only listed when the mechanic has a bonus
    private List<TunableField<HitStackEffectInteraction>> tunableFields = List.of();

    private void registerTuning() {
        // Both values are needed: the weapon names the registry entry, and the mechanic prefixes
        // every field key.
        if (weapon == null || mechanic == null) {
            LOGGER.atWarning().log("Hit stack effect needs a Weapon and a Mechanic to be tuned (weapon=%s, mechanic=%s)", weapon, mechanic);
            return;
        }

        // Keys are built from the mechanic name. For example, mechanic "Burn" gives
        // "Burn_Hits_To_Apply" and "Burn_Duration_Seconds".
        List<TunableField<HitStackEffectInteraction>> fields = new ArrayList<>(List.of(
                TunableField.ofInt(mechanic + "_Hits_To_Apply", "Count", i -> i.hitsToApply, (i, v) -> i.hitsToApply = v),
                TunableField.ofFloat(mechanic + "_Duration_Seconds", "Seconds", i -> i.durationSeconds, (i, v) -> i.durationSeconds = v),
                TunableField.ofFloat(mechanic + "_Hit_Window_Seconds", "Seconds", i -> i.hitWindowSeconds, (i, v) -> i.hitWindowSeconds = v)
        ));
        // The check uses the decoded value. A mechanic decoded with a bonus of 0 never gets a
        // bonus field, so its bonus cannot be tuned later.
        if (bonusDamagePercent > 0f) {
            fields.add(TunableField.ofFloat(mechanic + "_Bonus_Damage_Percent", "Percent", i -> i.bonusDamagePercent, (i, v) -> i.bonusDamagePercent = v));
        }
        // An immutable copy is stored, so the list handed to the registry cannot change
        // afterwards.
        tunableFields = List.copyOf(fields);

        TuningRegistry.registerMechanic(this, weapon, tunableFields);
    }

    @Override
    public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
        TunableField.writeSection(this, tunableFields, section, values);
    }

    /**
     * Does nothing, so hit counting has no simulated counterpart; all counting happens in
     * firstRun.
     */
    @Override
    protected void simulateFirstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
    }

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> attackerRef = context.getEntity();
        Ref<EntityStore> targetRef = context.getTargetEntity();
        // Without a command buffer, an effect id or a valid target, nothing is counted.
        if (commandBuffer == null || effectId == null || targetRef == null || !targetRef.isValid()) return;

        int effectIndex = AssetIndexUtil.resolveEffectIndex(effectId);
        // An unresolved effect id stops here, before any component or counter is created.
        if (effectIndex == Integer.MIN_VALUE) return;

        EffectControllerComponent targetEffects = commandBuffer.getComponent(targetRef, EffectControllerComponent.getComponentType());
        if (targetEffects == null) return;
        // hits do not count while the target already has the effect
        if (targetEffects.hasEffect(effectIndex)) return;

        HitStackComponent hitStackComponent = commandBuffer.getComponent(targetRef, HitStackComponent.getComponentType());
        // The new component is queued through the command buffer and then mutated below, so the
        // first hit is recorded on this same object.
        if (hitStackComponent == null) {
            hitStackComponent = new HitStackComponent();
            commandBuffer.putComponent(targetRef, HitStackComponent.getComponentType(), hitStackComponent);
        }

        // one counter per weapon and mechanic; the count resets once the hit
        // window has passed since the last hit
        HitStackComponent.Counter counter = hitStackComponent.getCounter(weapon + ":" + mechanic);
        long nowMs = System.currentTimeMillis();
        // Example: a 5 second window is 5000 ms, so a hit 6000 ms after the last one resets the
        // count first. The hits > 0 test skips the reset when the count is already zero. The
        // current hit is still added after the reset.
        if (counter.hits > 0 && nowMs - counter.lastHitMs > (long) (hitWindowSeconds * 1000f)) {
            counter.hits = 0;
        }
        counter.hits += hitStacks;
        counter.lastHitMs = nowMs;

        // Example: with HitsToApply 4 and Stacks 1, hits one to three return here and the fourth
        // applies the effect.
        if (counter.hits < hitsToApply) return;

        EntityEffect effect = EntityEffect.getAssetMap().getAsset(effectIndex);
        // If no asset is found, the counter stays at or above the threshold, so the next hit tries
        // to apply again.
        if (effect == null) return;

        // The effect uses its own asset's overlap behavior and records the attacker as its source.
        targetEffects.addEffect(targetRef, effect, durationSeconds, effect.getOverlapBehavior(), commandBuffer, attackerRef);
        // The reset means the next application needs a full set of hits. Until the effect ends,
        // hits are ignored by the hasEffect check above.
        counter.hits = 0;
        // captured when the effect is applied, so later tuning changes do not
        // alter the bonus of an effect already running
        counter.effectIndex = effectIndex;
        counter.bonusDamagePercent = bonusDamagePercent;
    }
}
