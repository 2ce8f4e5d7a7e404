/*
 * Applies a high-damage burn effect to the target of an Eclipsebound hit, gated by a per-player
 * scorch cooldown. The cooldown object lives on the attacker's EclipseboundComponent, so every run
 * for that attacker, whatever the target, goes through the same gate. That gate receives the
 * current select activation, the current time and the cooldown length. When the gate refuses, the
 * run ends as Failed. When it allows, the burn effect is looked up by asset id and added to the
 * target for the tuned duration. Cooldown and burn length are decoded from the asset and
 * registered for tuning after each decode.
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
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.meta.DynamicMetaStore;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.none.SelectInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.shared.AssetIndexUtil;
import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

public class ScorchProcInteraction extends SimpleInstantInteraction implements Tunable {
	private static final String BURN_EFFECT_ID = "FendaRix_Burn_High_Damage";
	private static final String WEAPON = "Eclipsebound";
	/**
	 * Two tuning entries, both with the unit label Seconds, mapped onto the same fields as the
	 * CooldownSeconds and BurnDurationSeconds codec keys.
	 */
	private static final List<TunableField<ScorchProcInteraction>> TUNABLE_FIELDS = List.of(
			TunableField.ofFloat("Scorch_Cooldown_Seconds", "Seconds", i -> i.cooldownSeconds, (i, v) -> i.cooldownSeconds = v),
			TunableField.ofFloat("Scorch_Burn_Duration_Seconds", "Seconds", i -> i.burnDurationSeconds, (i, v) -> i.burnDurationSeconds = v));

	public static final BuilderCodec<ScorchProcInteraction> CODEC = BuilderCodec.builder(ScorchProcInteraction.class, ScorchProcInteraction::new, SimpleInstantInteraction.CODEC)
			.documentation("Burns the target when the scorch is off cooldown. Every target hit by the activation that procs it is burned, then the cooldown starts.")
			.append(new KeyedCodec<>("CooldownSeconds", Codec.FLOAT), (i, v) -> i.cooldownSeconds = v, i -> i.cooldownSeconds)
			.documentation("Seconds after a proc before another activation can proc the scorch.")
			.add()
			.append(new KeyedCodec<>("BurnDurationSeconds", Codec.FLOAT), (i, v) -> i.burnDurationSeconds = v, i -> i.burnDurationSeconds)
			.documentation("How long the burn lasts, in seconds.")
			.add()
			.afterDecode(i -> TuningRegistry.registerMechanic(i, WEAPON, TUNABLE_FIELDS))
			.build();

	/**
	 * Both values default to 5 seconds when the asset leaves them out.
	 */
	private float cooldownSeconds = 5.0F;
	private float burnDurationSeconds = 5.0F;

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
	protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
		CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
		Ref<EntityStore> playerRef = context.getEntity();
		Ref<EntityStore> targetRef = context.getTargetEntity();
		// A live target is required as well as a live attacker. Any missing piece fails the run
		// before the cooldown is consulted, so such a run never reaches tryProc.
		if (commandBuffer == null || !playerRef.isValid() || targetRef == null || !targetRef.isValid()) {
			context.getState().state = InteractionState.Failed;
			return;
		}

		EclipseboundComponent component = commandBuffer.getComponent(playerRef, EclipseboundComponent.TYPE);
		if (component == null) {
			context.getState().state = InteractionState.Failed;
			return;
		}

		DynamicMetaStore<Interaction> activation = context.getMetaStore().getIfPresentMetaObject(SelectInteraction.SELECT_META_STORE);
		// The cooldown is converted to whole milliseconds by truncation: 5.0 seconds becomes 5000,
		// 2.75 becomes 2750, and anything under 0.001 becomes 0. tryProc decides from the
		// activation and these times whether this run may burn, and a refusal ends it as Failed.
		if (!component.scorchCooldown.tryProc(activation, System.currentTimeMillis(), (long) (this.cooldownSeconds * 1000.0F))) {
			context.getState().state = InteractionState.Failed;
			return;
		}

		// The effect index is resolved on every run, and Integer.MIN_VALUE is treated as meaning
		// there is no such effect.
		int burnIndex = AssetIndexUtil.resolveEffectIndex(BURN_EFFECT_ID);
		EntityEffect burn = burnIndex == Integer.MIN_VALUE ? null : EntityEffect.getAssetMap().getAsset(burnIndex);
		EffectControllerComponent control = commandBuffer.getComponent(targetRef, EffectControllerComponent.getComponentType());
		// If the effect asset or the target's effect controller is absent, nothing is applied, yet
		// the run still finishes after the cooldown check has passed. The attacker is passed as
		// the effect's source. The asset's own overlap behavior decides how a new burn combines
		// with one already on the target.
		if (burn != null && control != null) {
			control.addEffect(targetRef, burn, this.burnDurationSeconds, burn.getOverlapBehavior(), commandBuffer, playerRef);
		}
		context.getState().state = InteractionState.Finished;
	}
}
