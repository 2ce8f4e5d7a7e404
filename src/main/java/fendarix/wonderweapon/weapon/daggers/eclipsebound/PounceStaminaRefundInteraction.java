/*
 * Refunds stamina to the attacker when an Eclipsebound pounce activation runs it, at most once per
 * activation however many targets that activation hits. The player's EclipseboundComponent
 * remembers the last activation that paid out, and each run compares the current activation with
 * it by identity before adding to the stamina stat. The refund amount comes from the Stamina codec
 * key. The codec registers each decoded instance with the tuning registry, so the amount can later
 * be rewritten through applyTuning.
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
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.none.SelectInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

public class PounceStaminaRefundInteraction extends SimpleInstantInteraction implements Tunable {
	private static final String WEAPON = "Eclipsebound";
	/**
	 * One tuning entry, keyed Pounce_Stamina_Refund with the unit label Stamina, reading and
	 * writing the same field that the codec's Stamina key fills.
	 */
	private static final List<TunableField<PounceStaminaRefundInteraction>> TUNABLE_FIELDS = List.of(
			TunableField.ofFloat("Pounce_Stamina_Refund", "Stamina", i -> i.stamina, (i, v) -> i.stamina = v));

	public static final BuilderCodec<PounceStaminaRefundInteraction> CODEC = BuilderCodec.builder(PounceStaminaRefundInteraction.class,
					PounceStaminaRefundInteraction::new, SimpleInstantInteraction.CODEC)
			.documentation("Gives the attacker stamina back once per pounce that procs a passive, no matter how many targets it hits.")
			.append(new KeyedCodec<>("Stamina", Codec.FLOAT), (i, v) -> i.stamina = v, i -> i.stamina)
			.documentation("Stamina given back.")
			.add()
			.afterDecode(i -> TuningRegistry.registerMechanic(i, WEAPON, TUNABLE_FIELDS))
			.build();

	/**
	 * Default of 2 stamina, kept when the asset leaves out the Stamina key.
	 */
	private float stamina = 2;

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
		// A missing command buffer or a player reference that is no longer valid ends the
		// interaction as Failed and gives no stamina.
		if (commandBuffer == null || !playerRef.isValid()) {
			context.getState().state = InteractionState.Failed;
			return;
		}

		EclipseboundComponent component = commandBuffer.getComponent(playerRef, EclipseboundComponent.TYPE);
		EntityStatMap statMap = commandBuffer.getComponent(playerRef, EntityStatMap.getComponentType());
		// Both the Eclipsebound state and the stat map are required, because the first holds the
		// once-per-activation record and the second receives the refund.
		if (component == null || statMap == null) {
			context.getState().state = InteractionState.Failed;
			return;
		}

		// Refund only once per activation, however many targets it hits.
		DynamicMetaStore<Interaction> activation = context.getMetaStore()
				.getIfPresentMetaObject(SelectInteraction.SELECT_META_STORE);
		// The comparison is by identity. A pounce that hits three targets runs this three times
		// with the same activation object: the first run stores it and adds 2 stamina, and the
		// other two stop here as Finished, so the total refund is 2. A null activation never
		// matches, so without a select meta object every run refunds.
		if (activation != null && activation == component.staminaRefundActivation) {
			context.getState().state = InteractionState.Finished;
			return;
		}

		// The activation is stored before the stat changes. Each new activation overwrites it, so
		// only the most recent one is remembered.
		component.staminaRefundActivation = activation;
		statMap.addStatValue(DefaultEntityStatTypes.getStamina(), this.stamina);
		context.getState().state = InteractionState.Finished;
	}
}
