/*
 * Keeps per-weapon override values in a static nested map that load fills and that getSection and
 * setSection read and change under the class lock. load must run before any other method, because
 * saveToDisk and reload reuse the loader, directory and Gson it stores. Edits made through
 * setSection stay in memory until saveToDisk writes the whole map back through ConfigLoader.
 */
package fendarix.wonderweapon.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.shared.ItemIdMigration;

/**
 * Provides sparse access to per-weapon tuning values kept in {@code weapon_damages.json}.
 * The file is a three-level map: {@code weaponKey -> sectionKey -> valueKey -> number or boolean}.
 * Values are read and written per section via {@link #getSection} and {@link #setSection}; the file can
 * stay empty.
 * <p>
 * {@link #load} reads the file when it exists; when it does not, an empty file is created. If the file
 * exists but cannot be read, the config is treated as empty and {@link #saveToDisk} refuses to write, so
 * a hand-edited file that could not be understood is never overwritten. When renamed weapon keys are
 * migrated on load, the file is written back to disk.
 */
public final class WeaponDamageConfig {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();
	private static final String CONFIG_FILE = "weapon_damages.json";

	private static ConfigLoader configLoader;
	private static File configDir;
	private static Gson gson;

	/**
	 * Insertion-ordered, so iteration follows the order in which entries were read or added. load
	 * replaces the map instead of clearing it.
	 */
	private static Map<String, Map<String, Map<String, JsonPrimitive>>> overrides = new LinkedHashMap<>();

	/** True when the existing file could not be read; blocks {@link #saveToDisk} so it is not overwritten. */
	private static boolean readFailed;

	private WeaponDamageConfig() {}

	/** Loads overrides from disk, creating an empty file when none exists yet. */
	public static synchronized void load(@Nonnull ConfigLoader loader, @Nonnull File dir, @Nonnull Gson gsonInstance) {
		configLoader = loader;
		configDir = dir;
		gson = gsonInstance;

		File file = new File(dir, CONFIG_FILE);
		// For a missing file, readFailed is cleared before saveToDisk so that the new empty file
		// is actually written, even after an earlier failed read.
		if (!file.exists()) {
			overrides = new LinkedHashMap<>();
			readFailed = false;
			saveToDisk();
			LOGGER.atInfo().log("Created new %s", CONFIG_FILE);
			return;
		}

		Map<String, Map<String, Map<String, JsonPrimitive>>> loaded = read(file);
		if (loaded == null) {
			// Earlier overrides are dropped as well, so a broken file leaves no stale values from
			// a previous load in effect.
			overrides = new LinkedHashMap<>();
			readFailed = true;
			LOGGER.atSevere().log("%s is not valid JSON; no overrides are applied and the settings page will not overwrite it until it is fixed", CONFIG_FILE);
			return;
		}

		// Cleared only after a successful parse, so reloading a repaired file lifts the save
		// block.
		readFailed = false;
		overrides = loaded;
		// Migrate entries saved under renamed weapon keys and persist the result.
		if (ItemIdMigration.renameKeys(overrides, ItemIdMigration.WEAPON_KEYS)) {
			// The file is written back only when renameKeys returns true. The write goes through
			// because readFailed was just cleared.
			LOGGER.atInfo().log("Migrated renamed weapon keys in %s", CONFIG_FILE);
			saveToDisk();
		}
		// The count is of weapon keys, not sections or values. For example, {"a":{"x":{},"y":{}}}
		// logs 1.
		LOGGER.atInfo().log("Loaded %s (%d weapons with overrides)", CONFIG_FILE, overrides.size());
	}

	/** Reloads overrides from disk. */
	public static synchronized void reload() {
		load(configLoader, configDir, gson);
	}

	/** Persists the current overrides, unless the existing file could not be read. */
	public static synchronized void saveToDisk() {
		// Without this check, a save after a failed read would replace the unreadable file with
		// the empty map that load left in memory.
		if (readFailed) {
			LOGGER.atWarning().log("Not saving %s because it could not be read; fix the file and reload first", CONFIG_FILE);
			return;
		}
		configLoader.save(new File(configDir, CONFIG_FILE), overrides, gson);
	}

	/**
	 * Returns a copy of one weapon section's overrides, or an immutable empty map when none are set.
	 * Pass changed values to {@link #setSection} to apply them.
	 */
	@Nonnull
	public static synchronized Map<String, JsonPrimitive> getSection(@Nonnull String weapon, @Nonnull String section) {
		Map<String, Map<String, JsonPrimitive>> sections = overrides.get(weapon);
		if (sections == null) {
			return Map.of();
		}
		Map<String, JsonPrimitive> values = sections.get(section);
		// Map.of() throws on put, so callers that edit the result in place must copy the empty
		// case first.
		return values == null ? Map.of() : new LinkedHashMap<>(values);
	}

	/**
	 * Stores a section's overrides. An empty map removes the section; an empty
	 * weapon object is pruned so the file stays sparse. The map is copied. Call {@link #saveToDisk} to write.
	 */
	public static synchronized void setSection(@Nonnull String weapon, @Nonnull String section,
			@Nonnull Map<String, JsonPrimitive> values) {
		// Removing an absent section or weapon does nothing. For example,
		// setSection("w","s",Map.of()) removes w entirely when s was its only section.
		if (values.isEmpty()) {
			Map<String, Map<String, JsonPrimitive>> sections = overrides.get(weapon);
			if (sections != null) {
				sections.remove(section);
				if (sections.isEmpty()) {
					overrides.remove(weapon);
				}
			}
			return;
		}
		// Replaces the whole section, not single keys, so a key left out of values is dropped.
		// Other sections of the same weapon are untouched.
		overrides.computeIfAbsent(weapon, key -> new LinkedHashMap<>()).put(section, new LinkedHashMap<>(values));
	}

	/**
	 * Reads {@code weapon_damages.json} from disk. Returns the parsed overrides, an empty map when the file
	 * has no weapon entries, or {@code null} when the file cannot be read or parsed.
	 * Non-object weapons and sections are skipped, and any value that is not a primitive is skipped with a warning.
	 */
	@Nullable
	private static Map<String, Map<String, Map<String, JsonPrimitive>>> read(@Nonnull File file) {
		Map<String, Map<String, Map<String, JsonPrimitive>>> result = new LinkedHashMap<>();
		try (FileReader reader = new FileReader(file)) {
			// getAsJsonObject throws when the root is not an object, including an empty file,
			// which parses to JSON null. That exception reaches the catch below and fails the
			// whole read.
			JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
			for (Map.Entry<String, JsonElement> weapon : root.entrySet()) {
				if (!weapon.getValue().isJsonObject()) {
					continue;
				}
				Map<String, Map<String, JsonPrimitive>> sections = new LinkedHashMap<>();
				for (Map.Entry<String, JsonElement> section : weapon.getValue().getAsJsonObject().entrySet()) {
					if (!section.getValue().isJsonObject()) {
						continue;
					}
					Map<String, JsonPrimitive> values = new LinkedHashMap<>();
					for (Map.Entry<String, JsonElement> value : section.getValue().getAsJsonObject().entrySet()) {
						if (value.getValue().isJsonPrimitive()) {
							values.put(value.getKey(), value.getValue().getAsJsonPrimitive());
						} else {
							LOGGER.atWarning().log("Ignoring %s > %s > %s in %s: not a number or true/false value", weapon.getKey(), section.getKey(), value.getKey(), file.getName());
						}
					}
					sections.put(section.getKey(), values);
				}
				result.put(weapon.getKey(), sections);
			}
		} catch (IOException | RuntimeException e) {
			LOGGER.atSevere().withCause(e).log("Failed to read %s", file.getName());
			return null;
		}
		return result;
	}
}
