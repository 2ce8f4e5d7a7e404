/*
 * Keeps a global, order-preserving table of tunable sections for display, and a weak map from each
 * live Tunable to the sections it registered. register stores a section's defaults, binds the
 * section to its target and immediately pushes the resolved values. applyAll later re-resolves
 * every binding, so override changes read from WeaponDamageConfig reach the live systems.
 * Resolution overlays overrides onto the defaults key by key and drops unknown keys and type
 * mismatches, warning once for each. Access to the shared maps goes through synchronized methods.
 */
package fendarix.wonderweapon.tuning;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.logger.HytaleLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.config.WeaponDamageConfig;

/**
 * Global registry for live-tunable attacks, effects, and mechanic roots. It remembers asset defaults in registration
 * order so the settings UI can show sections even when they have no override yet.
 */
public final class TuningRegistry {

    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    public enum Kind {
        DAMAGE,
        MECHANIC
    }

    /** One resolvable tunable section with its preserved asset defaults. */
    public record Section(String weapon, String name, Kind kind, Map<String, JsonPrimitive> defaults) {
    }

    /**
     * A target's remembered section, kept so applyAll can resolve it again without the original
     * caller.
     */
    private record Binding(String weapon, String section, Map<String, JsonPrimitive> defaults) {
    }

    /**
     * Keyed by weapon|section. Registering an existing key again replaces its entry but keeps its
     * first position in iteration order.
     */
    private static final Map<String, Section> SECTIONS = new LinkedHashMap<>();
    /**
     * Targets are held weakly, so a target that is otherwise unreachable drops out together with
     * its bindings. Within one target, bindings are keyed by section name alone.
     */
    private static final Map<Tunable, Map<String, Binding>> TARGETS = new WeakHashMap<>();
    /**
     * Each weapon|section|key is warned about at most once while this set lives, so repeated
     * resolves do not repeat the log line.
     */
    private static final Set<String> WARNED_OVERRIDES = new HashSet<>();

    private TuningRegistry() {
    }

    /**
     * Registers (or re-registers) one tunable section. Registration happens every time an interaction is decoded, so
     * it must be idempotent; the latest registration replaces the shown defaults.
     */
    public static synchronized void register(
            @Nonnull Tunable target,
            @Nonnull String weapon,
            @Nonnull String section,
            @Nonnull Kind kind,
            @Nonnull Map<String, JsonPrimitive> defaults
    ) {
        String key = sectionKey(weapon, section);
        Section existing = SECTIONS.get(key);
        if (existing != null && !existing.defaults().equals(defaults)) {
            LOGGER.atFine().log(
                    "Asset defaults for %s > %s differ between interactions; the latest decoded one is shown in the settings UI",
                    weapon,
                    section
            );
        }

        // Copied and made unmodifiable, so later changes to the caller's map cannot alter the
        // shown or resolved defaults.
        Map<String, JsonPrimitive> frozenDefaults = Collections.unmodifiableMap(new LinkedHashMap<>(defaults));
        SECTIONS.put(key, new Section(weapon, section, kind, frozenDefaults));
        TARGETS.computeIfAbsent(target, t -> new LinkedHashMap<>()).put(section, new Binding(weapon, section, frozenDefaults));

        // Apply the override (or the asset default) to the live system immediately.
        target.applyTuning(section, resolve(weapon, section, frozenDefaults));
    }

    /** Registers every section exposed by a mechanic through a typed field list. */
    public static <T extends Tunable> void registerMechanic(
            @Nonnull T target,
            @Nonnull String weapon,
            @Nonnull List<TunableField<T>> fields
    ) {
        // Each section's defaults are the target's current field values, read through the field
        // list at registration time.
        for (String section : TunableField.sections(fields)) {
            register(target, weapon, section, Kind.MECHANIC, TunableField.readSection(target, fields, section));
        }
    }

    /** Re-applies every known section to its registered target. */
    public static synchronized void applyAll() {
        // Iterates over a copy of the entries, so applyTuning calls that register again cannot
        // disturb the loop.
        for (Map.Entry<Tunable, Map<String, Binding>> entry : new ArrayList<>(TARGETS.entrySet())) {
            for (Binding binding : entry.getValue().values()) {
                entry.getKey().applyTuning(binding.section(), resolve(binding.weapon(), binding.section(), binding.defaults()));
            }
        }
    }

    @Nonnull
    public static synchronized List<Section> snapshot() {
        // Returns a copy, so callers can iterate over it without holding the lock.
        return new ArrayList<>(SECTIONS.values());
    }

    /** The effective values for a section: asset defaults, overlaid key-by-key with any valid overrides. */
    @Nonnull
    private static Map<String, JsonPrimitive> resolve(
            @Nonnull String weapon,
            @Nonnull String section,
            @Nonnull Map<String, JsonPrimitive> defaults
    ) {
        Map<String, JsonPrimitive> overrides = WeaponDamageConfig.getSection(weapon, section);
        // With no overrides the frozen defaults map itself is returned, and no copy is made.
        if (overrides.isEmpty()) {
            return defaults;
        }

        Map<String, JsonPrimitive> resolved = new LinkedHashMap<>(defaults);
        for (Map.Entry<String, JsonPrimitive> override : overrides.entrySet()) {
            JsonPrimitive defaultValue = defaults.get(override.getKey());
            // An override whose key the defaults lack is never applied, because only keys present
            // in the assets can be tuned.
            if (defaultValue == null) {
                if (WARNED_OVERRIDES.add(weapon + "|" + section + "|" + override.getKey())) {
                    LOGGER.atWarning().log("Ignoring override %s > %s > %s: no such value in the assets",
                            weapon, section, override.getKey());
                }
            } else if (!sameType(defaultValue, override.getValue())) {
                if (WARNED_OVERRIDES.add(weapon + "|" + section + "|" + override.getKey())) {
                    LOGGER.atWarning().log("Ignoring override %s > %s > %s: expected a %s",
                            weapon, section, override.getKey(),
                            defaultValue.isBoolean() ? "true/false value" : "number");
                }
            } else {
                resolved.put(override.getKey(), override.getValue());
            }
        }
        return resolved;
    }

    public static boolean sameType(@Nonnull JsonPrimitive a, @Nonnull JsonPrimitive b) {
        // Only boolean-with-boolean and number-with-number pairs match. A string primitive never
        // matches, so string overrides are always ignored.
        return (a.isBoolean() && b.isBoolean()) || (a.isNumber() && b.isNumber());
    }

    @Nonnull
    private static String sectionKey(@Nonnull String weapon, @Nonnull String section) {
        return weapon + "|" + section;
    }
}
