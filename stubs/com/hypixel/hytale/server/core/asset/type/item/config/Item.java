/*
 * Stand-in for the host's Item asset: the root interaction bound to each interaction type, the
 * interaction vars (name to root interaction id), the item's states (state name to the id of the
 * item asset that is this item in that state) and the recipe it generates. A state item usually
 * names the base item as its "Parent", so it inherits the interactions, vars and states it leaves
 * out. When items load, the recipes they generate are loaded into the CraftingRecipe store (under
 * the item's id) before the LoadedAssetsEvent.
 */
package com.hypixel.hytale.server.core.asset.type.item.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.codec.codecs.MapCodec;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

public class Item implements JsonAssetWithMap<String, DefaultAssetMap<String, Item>> {
    public static final AssetBuilderCodec<String, Item> CODEC = AssetBuilderCodec.builder(Item.class, Item::new,
                    Codec.STRING, (item, id) -> item.id = id, item -> item.id, (item, data) -> item.data = data, item -> item.data)
            .appendInherited(new KeyedCodec<>("Interactions", new MapCodec<>(new EnumCodec<>(InteractionType.class), Codec.STRING)),
                    (item, v) -> item.interactions = v, item -> item.interactions, (item, parent) -> item.interactions = parent.interactions)
            .add()
            .appendInherited(new KeyedCodec<>("InteractionVars", new MapCodec<>(Codec.STRING, Codec.STRING)),
                    (item, v) -> item.interactionVars = v, item -> item.interactionVars, (item, parent) -> item.interactionVars = parent.interactionVars)
            .add()
            .appendInherited(new KeyedCodec<>("State", new MapCodec<>(Codec.STRING, Codec.STRING)),
                    (item, v) -> item.states = v, item -> item.states, (item, parent) -> item.states = parent.states)
            .add()
            .append(new KeyedCodec<>("Recipe", CraftingRecipe.CODEC), (item, v) -> item.recipe = v, item -> item.recipe)
            .add()
            .build();

    private static final HytaleAssetStore<String, Item, DefaultAssetMap<String, Item>> ASSET_STORE =
            new HytaleAssetStore<>(Item.class, new DefaultAssetMap<>(), "Item/Items", CODEC, Item::getId) {
                @Override
                protected void onLoaded(String packName, Map<String, Item> loaded) {
                    List<CraftingRecipe> recipes = new ArrayList<>();
                    loaded.values().forEach(item -> item.collectRecipesToGenerate(recipes));
                    if (!recipes.isEmpty()) {
                        CraftingRecipe.getAssetStore().loadAssets(packName, recipes);
                    }
                }
            };

    private String id;
    private AssetExtraInfo.Data data;
    private Map<InteractionType, String> interactions = new LinkedHashMap<>();
    private Map<String, String> interactionVars = new LinkedHashMap<>();
    private Map<String, String> states = new LinkedHashMap<>();
    @Nullable
    private CraftingRecipe recipe;

    public static HytaleAssetStore<String, Item, DefaultAssetMap<String, Item>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, Item> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }

    public Map<InteractionType, String> getInteractions() {
        return interactions;
    }

    public Map<String, String> getInteractionVars() {
        return interactionVars;
    }

    /** The item id of this item in the state, or null when it has no such state. */
    @Nullable
    public String getItemIdForState(String state) {
        return states.get(state);
    }

    /** The state whose item id is the given one, or null when the id is none of this item's states. */
    @Nullable
    public String getStateForItem(String itemId) {
        for (Map.Entry<String, String> state : states.entrySet()) {
            if (state.getValue().equals(itemId)) {
                return state.getKey();
            }
        }
        return null;
    }

    /** Adds the recipe this item generates (it goes by the item's id), if it has one. */
    public void collectRecipesToGenerate(List<CraftingRecipe> recipes) {
        if (recipe != null) {
            recipe.id = id;
            recipes.add(recipe);
        }
    }
}
