/*
 * Holds per-item recipe overrides as raw JSON objects read from recipes.json. load must run first:
 * it stores the loader, directory and Gson that saveToDisk and reload reuse later. Every method is
 * synchronized on the class, and overrides enter and leave only as deep copies, so callers never
 * hold the stored objects. A failed read sets readFailed, which blocks saving so the broken file
 * is left for a manual fix.
 */
package fendarix.wonderweapon.config;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.shared.ItemIdMigration;

/**
 * Per-item crafting recipe overrides, stored in recipes.json in the config
 * directory.
 *
 * Each object is keyed by the item ID that is craftable, with a {@link RecipeEntry}
 * describing whether the item is craftable at all and how much each of its
 * default input items costs.
 */
public final class RecipeConfig {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();
	private static final String CONFIG_FILE = "recipes.json";

	/** Key of the craftable flag inside each recipe override object. */
	public static final String CRAFTABLE_KEY = "craftable";
	/** Key of the input item list inside each recipe override object. */
	public static final String INPUT_KEY = "input";

	public static final class RecipeEntry {
		public boolean craftable = true;
		/**
		 * A new entry is craftable with no inputs until filled in.
		 */
		public InputItem[] input = new InputItem[0];
	}

	public static final class InputItem {
		public String itemId;
		public int quantity = 1;

		public InputItem(String id, int qty) { 
			itemId = id; 
			quantity = qty; 
		}
	}

	/**
	 * Insertion-ordered, so entries are saved in the order they were read or added.
	 */
	private static Map<String, JsonObject> overrides = new LinkedHashMap<>();
	/** True if the file existed but could not be read; saving is refused until it is fixed. */
	private static boolean readFailed;
	private static ConfigLoader configLoader;
	private static File configDir;
	private static Gson gson;

	public synchronized static void load(ConfigLoader cl, File dir, Gson g) {
		configLoader = cl;
		configDir = dir;
		gson = g;

		File file = new File(configDir, CONFIG_FILE);
		// Reset before reading, so a missing or unreadable file leaves no overrides from an
		// earlier load.
		overrides = new LinkedHashMap<>();
		readFailed = false;

		if (!file.exists()) {
			// First run with this config: write an empty file so it can be edited.
			saveToDisk();
			LOGGER.atInfo().log("Created new %s", CONFIG_FILE);
			return;
		}

		try (FileReader reader = new FileReader(file)) {
			JsonObject parsed = JsonParser.parseReader(reader).getAsJsonObject();

			for (Map.Entry<String, JsonElement> entry : parsed.entrySet()) {
				// Values that are not JSON objects are skipped, and they are missing from the file
				// after the next save.
				if (entry.getValue().isJsonObject()) {
					overrides.put(entry.getKey(), entry.getValue().getAsJsonObject());
				}
			}
		} catch (IOException | RuntimeException e) {
			readFailed = true;
			LOGGER.atSevere().withCause(e).log(
				"Failed to read %s; no recipe overrides are applied and the settings page will not overwrite it until it is fixed",
				CONFIG_FILE
			);
			return;
		}

		// Runs only after a successful read. The file is saved right away when renameKeys returns
		// true, so the migrated IDs are persisted.
		if (ItemIdMigration.renameKeys(overrides, ItemIdMigration.ITEM_IDS)) {
			LOGGER.atInfo().log("Migrated renamed item IDs in %s", CONFIG_FILE);
			saveToDisk();
		}

		LOGGER.atFine().log("Loaded %s (%d recipe overrides)", CONFIG_FILE, overrides.size());
	}

	public synchronized static void saveToDisk() {
		if (readFailed) {
			LOGGER.atWarning().log("Not saving %s because it could not be read; fix the file and reload first", CONFIG_FILE);
			return;
		}

		// configLoader, configDir and gson are null until load has run.
		configLoader.save(new File(configDir, CONFIG_FILE), overrides, gson);
	}

	public synchronized static void reload() {
		load(configLoader, configDir, gson);
	}

	public synchronized static JsonObject getOverride(String itemId) {
		JsonObject override = overrides.get(itemId);
		return override != null ? override.deepCopy() : null;
	}

	public synchronized static void setOverride(String itemId, JsonObject value) {
		// A null or empty object removes the entry instead of storing an empty override. Changes
		// stay in memory until saveToDisk.
		if (value == null || value.isEmpty()) {
			overrides.remove(itemId);
		} else {
			overrides.put(itemId, value.deepCopy());
		}
	}
}
