/*
 * Turns stored recipe overrides into crafting recipe assets for the items in this plugin's own
 * asset pack. For each item, the first recipe it generates is its default. applyOverride then
 * restores that recipe, removes it, or loads a patched copy under the same id. getDefaults and
 * getEffective serve the editing side: the first lists each item's default inputs, and the second
 * merges in the stored craftable flag and quantities. overriddenRecipeIds records replaced ids, so
 * clearing an override reloads the default only when one was replaced.
 */
package fendarix.wonderweapon.config;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hypixel.hytale.assetstore.event.LoadedAssetsEvent;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.bson.BsonArray;
import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.WonderWeaponPlugin;
import fendarix.wonderweapon.config.RecipeConfig.InputItem;
import fendarix.wonderweapon.config.RecipeConfig.RecipeEntry;

/**
 * Applies the crafting recipe overrides of {@link RecipeConfig} to the recipe
 * asset store, and reapplies them every time this plugin's item assets are
 * loaded.
 *
 * All overrides for one item are folded into a single patched recipe that
 * reuses the id of the item's default recipe, so the override replaces it
 * instead of adding a second recipe.
 */
public final class RecipeRegistry {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();

	/** Recipe ids we currently hold an override recipe for. */
	private static final Set<String> overriddenRecipeIds = new HashSet<>();

	private RecipeRegistry() {}

	/** Reapply overrides whenever one of our item asset files is reloaded. */
	public static void onItemsLoaded(LoadedAssetsEvent<String, Item, DefaultAssetMap<String, Item>> event) {
		// Items from other packs in the same load event are ignored.
		Set<String> ownItems = ownItemIds();

		for (Item item : event.getLoadedAssets().values()) {
			if (ownItems.contains(item.getId())) {
				applyOverride(item);
			}
		}
	}

	/** Schedules applying the overrides of all of this plugin's items. */
	public static void applyOverrides() {
		// Runs as a zero-delay scheduled task rather than on the caller's thread. An item ID with
		// no asset in the map is skipped.
		WonderWeaponPlugin.getInstance().getTaskRegistry().schedule(() -> {
			for (String itemId : ownItemIds()) {
				Item item = Item.getAssetMap().getAsset(itemId);

				if (item != null) applyOverride(item);
			}

			LOGGER.atInfo().log("Recipe overrides applied");
		}, 0L, TimeUnit.MILLISECONDS);
	}

	/** Default recipes of this plugin's items, keyed by item ID. */
	public static Map<String, RecipeEntry> getDefaults() {
		Map<String, RecipeEntry> defaults = new LinkedHashMap<>();

		for (String itemId : ownItemIds()) {
			Item item = Item.getAssetMap().getAsset(itemId);
			CraftingRecipe recipe = item != null ? defaultRecipe(item) : null;

			// Items that generate no recipe are left out of the map entirely.
			if (recipe == null) continue;

			RecipeEntry entry = new RecipeEntry();

			MaterialQuantity[] inputs = recipe.getInput();
			entry.input = new InputItem[inputs.length];

			for (int i = 0; i < inputs.length; i++) {
				entry.input[i] = new InputItem(inputs[i].getItemId(), inputs[i].getQuantity());
			}

			defaults.put(itemId, entry);
		}

		return defaults;
	}

	/**
	 * The recipe that is actually active: the defaults with the configured
	 * override applied. The returned entry is always a copy that can be freely
	 * mutated by the caller.
	 */
	public static RecipeEntry getEffective(String itemId, RecipeEntry defaults) {
		// craftable starts true, and the inputs are copied so changing the result never touches
		// the defaults.
		RecipeEntry entry = new RecipeEntry();

		entry.input = new InputItem[defaults.input.length];

		for (int i = 0; i < defaults.input.length; i++) {
			entry.input[i] = new InputItem(defaults.input[i].itemId, defaults.input[i].quantity);
		}

		JsonObject override = RecipeConfig.getOverride(itemId);

		if (override == null) return entry;

		if (override.has(RecipeConfig.CRAFTABLE_KEY)) {
			entry.craftable = override.get(RecipeConfig.CRAFTABLE_KEY).getAsBoolean();
		}

		if (override.has(RecipeConfig.INPUT_KEY)) {
			JsonArray input = override.getAsJsonArray(RecipeConfig.INPUT_KEY);

			// Only the quantities are editable: the item slots come from defaults.
			for (int i = 0; i < entry.input.length && i < input.size(); i++) {
				// Override entries beyond the default count are ignored, and missing ones keep the
				// default. For example, defaults A×2 and B×1 with override quantities [5] give A×5
				// and B×1.
				entry.input[i].quantity = quantity(input.get(i).getAsJsonObject());
			}
		}

		return entry;
	}

	private static synchronized void applyOverride(Item item) {
		CraftingRecipe defaultRecipe = defaultRecipe(item);

		if (defaultRecipe == null) return;

		String recipeId = defaultRecipe.getId();

		JsonObject override = RecipeConfig.getOverride(item.getId());

		try {
			if (override == null || override.isEmpty()) {
				// No (more) override: put the game's own recipe back, in case a
				// previous override left a replacement behind.
				if (overriddenRecipeIds.remove(recipeId)) {
					CraftingRecipe.getAssetStore().loadAssets("Hytale:Hytale", List.of(defaultRecipe));
				}

				return;
			}

			// Recorded before either the removal or the patch, so clearing the override later
			// restores the default in both cases.
			overriddenRecipeIds.add(recipeId);

			// A false craftable flag takes priority over any input list: the recipe id is removed
			// and no patched recipe is loaded.
			if (override.has(RecipeConfig.CRAFTABLE_KEY) && !override.get(RecipeConfig.CRAFTABLE_KEY).getAsBoolean()) {
				CraftingRecipe.getAssetStore().removeAssets(List.of(recipeId));
				LOGGER.atFine().log("Disabled recipe for %s", item.getId());
				return;
			}

			// Reload the game's recipe id with the override merged in: it
			// replaces whatever the game would otherwise generate for this item.
			CraftingRecipe patched = patch(defaultRecipe, override);
			CraftingRecipe.getAssetStore().loadAssets("Hytale:Hytale", List.of(patched));

			LOGGER.atFine().log("Applied recipe override for %s", item.getId());
		} catch (RuntimeException e) {
			// A failure is logged for this item only, so callers looping over several items go on
			// to the rest.
			LOGGER.atSevere().withCause(e).log("Failed to apply recipe override for %s", item.getId());
		}
	}

	/**
	 * Applies an override onto a default recipe by editing its encoded BSON
	 * document, so the result round-trips through the recipe's own codec.
	 */
	private static CraftingRecipe patch(CraftingRecipe defaultRecipe, JsonObject override) {
		BsonDocument document = CraftingRecipe.CODEC.encode(defaultRecipe, new ExtraInfo()).asDocument();

		if (override.has(RecipeConfig.INPUT_KEY)) {
			BsonArray input = new BsonArray();

			// The override list replaces the entire default Input array, item IDs included. A
			// missing quantity becomes 1, so {itemId: X} turns into ItemId X with Quantity 1.
			for (JsonElement element : override.getAsJsonArray(RecipeConfig.INPUT_KEY)) {
				JsonObject item = element.getAsJsonObject();
				input.add(new BsonDocument("ItemId", new BsonString(item.get("itemId").getAsString()))
						.append("Quantity", new BsonInt32(quantity(item))));
			}

			document.put("Input", input);
		}

		// Decoded under the default recipe's id, so loading the result replaces that recipe
		// instead of adding another.
		return CraftingRecipe.getAssetStore().decode("Hytale:Hytale", defaultRecipe.getId(), document);
	}

	/** An override input entry's quantity; an entry without one counts as 1. */
	private static int quantity(JsonObject item) {
		return item.has("quantity") ? item.get("quantity").getAsInt() : 1;
	}

	/** The first recipe the item generates, or null if it generates none. */
	private static CraftingRecipe defaultRecipe(Item item) {
		List<CraftingRecipe> recipes = new ArrayList<>();
		item.collectRecipesToGenerate(recipes);
		// Any further recipes the item generates are never overridden or restored here.
		return recipes.isEmpty() ? null : recipes.get(0);
	}

	private static Set<String> ownItemIds() {
		Set<String> itemIds = Item.getAssetMap().getKeysForPack(WonderWeaponPlugin.getInstance().getIdentifier().toString());
		// A pack with no keys gives an empty set, and the returned set is a new HashSet owned by
		// the caller.
		return itemIds == null ? Set.of() : new HashSet<>(itemIds);
	}
}
