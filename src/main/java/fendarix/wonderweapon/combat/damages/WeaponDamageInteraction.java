/*
 * Extends the engine's entity-damage interaction so its per-cause base damage can be overridden at
 * runtime and so its angled (backstab) damage can track the front damage. After decoding, the
 * codec registers the interaction with TuningRegistry, using the asset's BaseDamage as the
 * default, and then derives the backstab entries. When applyTuning, the Tunable callback, receives
 * a map of cause names to values, it rebuilds damageCalculator and then derives the angled entries
 * again from the result. The asset calculator is kept unchanged as the baseline for every rebuild.
 */
package fendarix.wonderweapon.combat.damages;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.DamageEntityInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.combat.DamageCalculator;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonValue;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TuningRegistry;

public class WeaponDamageInteraction extends DamageEntityInteraction implements Tunable {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();

	/**
	 * Inherits every key of DamageEntityInteraction and adds three optional keys; Weapon and
	 * Attack must be set together for tuning to happen.
	 */
	public static final BuilderCodec<WeaponDamageInteraction> CODEC =
		BuilderCodec.builder(WeaponDamageInteraction.class, WeaponDamageInteraction::new, DamageEntityInteraction.CODEC)
			.documentation("Damages the target entity. The BaseDamage values can be overridden per server from the /www settings page.")
			.append(new KeyedCodec<>("Weapon", Codec.STRING),
				(i, v) -> i.weapon = v, i -> i.weapon)
			.documentation("Weapon this damage belongs to, as shown in the /www settings page.")
			.add()
			.append(new KeyedCodec<>("Attack", Codec.STRING),
				(i, v) -> i.attack = v, i -> i.attack)
			.documentation("Attack this damage belongs to. Interactions that share a Weapon and Attack share one setting.")
			.add()
			.append(new KeyedCodec<>("BackstabMultiplier", Codec.FLOAT),
				(i, v) -> i.backstabMultiplier = v, i -> i.backstabMultiplier)
			.documentation("When set, every AngledDamage entry deals the front damage times this, so backstabs follow the front damage and its /www settings override.")
			.add()
			.afterDecode(i -> {
				// Order matters: registerTuning stores the still-unmodified damageCalculator as
				// the baseline first, and deriveBackstabDamage only replaces angledDamage, so the
				// baseline stays unscaled.
				i.registerTuning();
				i.deriveBackstabDamage();
			})
			.build();

	private String weapon;
	private String attack;
	/**
	 * Boxed so that an absent key stays null, which turns backstab derivation off entirely.
	 */
	private Float backstabMultiplier;

	/** The damage calculator as loaded from the interaction asset, used as the reset baseline and as the template for overrides. */
	private DamageCalculator assetDamageCalculator;

	private void registerTuning() {
		// With neither key set, the interaction is not tunable and stays as loaded; with only one
		// set, a warning is logged instead.
		if (weapon == null && attack == null) return;

		if (weapon == null || attack == null || damageCalculator == null) {
			LOGGER.atWarning().log("Weapon damage interaction needs Weapon, Attack and a DamageCalculator to be tuned (weapon=%s, attack=%s)", weapon, attack);
			return;
		}

		// Keep the asset calculator around as the reset baseline, and register
		// the tunable BaseDamage so defaults appear in the settings page.
		assetDamageCalculator = damageCalculator;
		TuningRegistry.register(this, weapon, attack, TuningRegistry.Kind.DAMAGE, readBaseDamage(assetDamageCalculator));
	}

	@Override
	public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
		// Needs assetDamageCalculator, which registerTuning sets only when Weapon, Attack and a
		// calculator are all present. If the values equal the asset defaults, the asset instance
		// is restored instead of decoding a copy.
		if (values.equals(readBaseDamage(assetDamageCalculator))) {
			// Nothing overriden: use the asset calculator instance verbatim.
			damageCalculator = assetDamageCalculator;
			deriveBackstabDamage();
			return;
		}

		// Apply the override by rewriting the BaseDamage of the asset calculator.
		BsonDocument baseDamage = new BsonDocument();

		// Unknown cause names are skipped with a warning, so the remaining causes still apply. The
		// new BaseDamage replaces the asset's whole document, so a cause absent from values is
		// gone from the rebuilt calculator.
		for (Map.Entry<String, JsonPrimitive> entry : values.entrySet()) {
			if (DamageCause.getAssetMap().getIndex(entry.getKey()) < 0) {
				LOGGER.atWarning().log("Unknown DamageCause '%s' for %s > %s", entry.getKey(), weapon, attack);
				continue;
			}

			baseDamage.put(entry.getKey(), new BsonDouble(entry.getValue().getAsDouble()));
		}

		try {
			// The rebuild starts from the asset calculator, not the current one, so overrides
			// never build on an earlier override, and all non-BaseDamage settings come from the
			// asset.
			BsonDocument encoded = DamageCalculator.CODEC.encode(assetDamageCalculator, new ExtraInfo()).asDocument();
			encoded.put("BaseDamage", baseDamage);

			DamageCalculator updated = DamageCalculator.CODEC.decode(encoded, new ExtraInfo());
			if (updated == null) {
				LOGGER.atWarning().log("Failed to rebuild damage calculator for %s > %s", weapon, attack);
				// Returning here keeps the previous calculator and skips the derivation, so the
				// angled damage still matches it.
				return;
			}

			damageCalculator = updated;
		} catch (RuntimeException e) {
			LOGGER.atSevere().withCause(e).log("Failed to apply damage override for %s > %s", weapon, attack);
		}

		deriveBackstabDamage();
	}

	/**
	 * Makes every AngledDamage entry follow the (possibly overriden) front
	 * damage, scaled by BackstabMultiplier.
	 */
	private void deriveBackstabDamage() {
		// Every one of these must be present; otherwise angledDamage is left exactly as decoded.
		if (backstabMultiplier == null || angledDamage == null || angledDamage.length == 0 || damageCalculator == null) return;

		try {
			// Starts from the current calculator, so the backstab follows any override. Each
			// numeric cause is scaled: front 10 with multiplier 1.5 gives 15. Non-numeric entries
			// are dropped.
			BsonDocument backstabCalculator = DamageCalculator.CODEC.encode(damageCalculator, new ExtraInfo()).asDocument();
			BsonValue baseDamage = backstabCalculator.get("BaseDamage");

			if (baseDamage == null || !baseDamage.isDocument()) {
				LOGGER.atWarning().log("No BaseDamage to derive the backstab from for %s > %s", weapon, attack);
				return;
			}

			BsonDocument scaledDamage = new BsonDocument();

			for (Map.Entry<String, BsonValue> entry : baseDamage.asDocument().entrySet()) {
				if (entry.getValue().isNumber()) {
					scaledDamage.put(entry.getKey(), new BsonDouble(entry.getValue().asNumber().doubleValue() * backstabMultiplier));
				}
			}

			backstabCalculator.put("BaseDamage", scaledDamage);

			AngledDamage[] derived = new AngledDamage[angledDamage.length];

			for (int i = 0; i < angledDamage.length; i++) {
				BsonDocument encoded = AngledDamage.CODEC.encode(angledDamage[i], new ExtraInfo()).asDocument();
				// Each entry's own calculator is replaced by the scaled one built from the front
				// damage, so repeated derivations never compound the multiplier.
				encoded.put("DamageCalculator", backstabCalculator);
				derived[i] = AngledDamage.CODEC.decode(encoded, new ExtraInfo());
			}

			// Assigned only after every entry decodes, so an exception partway through leaves the
			// previous array in place.
			angledDamage = derived;
		} catch (RuntimeException e) {
			LOGGER.atSevere().withCause(e).log("Failed to derive backstab damage for %s > %s", weapon, attack);
		}
	}

	/**
	 * Returns an empty map when the encoded calculator has no BaseDamage document. Numeric values
	 * are narrowed to float and other entries are skipped. The LinkedHashMap keeps the encoded key
	 * order.
	 */
	@Nonnull
	private static Map<String, JsonPrimitive> readBaseDamage(@Nonnull DamageCalculator calculator) {
		Map<String, JsonPrimitive> values = new LinkedHashMap<>();

		BsonDocument encoded = DamageCalculator.CODEC.encode(calculator, new ExtraInfo()).asDocument();
		BsonValue baseDamage = encoded.get("BaseDamage");

		if (baseDamage == null || !baseDamage.isDocument()) return values;

		for (Map.Entry<String, BsonValue> entry : baseDamage.asDocument().entrySet()) {
			if (entry.getValue().isNumber()) {
				values.put(entry.getKey(), new JsonPrimitive((float) entry.getValue().asNumber().doubleValue()));
			}
		}

		return values;
	}
}
