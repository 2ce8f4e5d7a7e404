/* Stand-in for the host's CraftingRecipe asset: the inputs (item id and quantity) a recipe takes. */
package com.hypixel.hytale.server.core.asset.type.item.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.ArrayCodec;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;
import com.hypixel.hytale.server.core.inventory.MaterialQuantity;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;

public class CraftingRecipe implements JsonAssetWithMap<String, DefaultAssetMap<String, CraftingRecipe>> {
    /** One input as {ItemId, Quantity}; a missing Quantity is 1. */
    private static final Codec<MaterialQuantity> INPUT_CODEC = new Codec<>() {
        @Override
        public MaterialQuantity decode(BsonValue bson, ExtraInfo extraInfo) {
            BsonDocument document = bson.asDocument();
            BsonValue quantity = document.get("Quantity");
            return new MaterialQuantity(document.getString("ItemId").getValue(), quantity == null ? 1 : quantity.asNumber().intValue());
        }

        @Override
        public BsonValue encode(MaterialQuantity value, ExtraInfo extraInfo) {
            return new BsonDocument("ItemId", new BsonString(value.getItemId())).append("Quantity", new BsonInt32(value.getQuantity()));
        }
    };

    public static final AssetBuilderCodec<String, CraftingRecipe> CODEC = AssetBuilderCodec.builder(CraftingRecipe.class, CraftingRecipe::new,
                    Codec.STRING, (recipe, id) -> recipe.id = id, recipe -> recipe.id, (recipe, data) -> recipe.data = data, recipe -> recipe.data)
            .append(new KeyedCodec<>("Input", new ArrayCodec<>(INPUT_CODEC, MaterialQuantity[]::new)),
                    (recipe, v) -> recipe.input = v, recipe -> recipe.input)
            .add()
            .build();

    private static final HytaleAssetStore<String, CraftingRecipe, DefaultAssetMap<String, CraftingRecipe>> ASSET_STORE =
            HytaleAssetStore.builder(CraftingRecipe.class, new DefaultAssetMap<>())
                    .setPath("Item/Recipes").setCodec(CODEC).setKeyFunction(CraftingRecipe::getId).build();

    String id;
    private AssetExtraInfo.Data data;
    private MaterialQuantity[] input = new MaterialQuantity[0];

    public static HytaleAssetStore<String, CraftingRecipe, DefaultAssetMap<String, CraftingRecipe>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, CraftingRecipe> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }

    public MaterialQuantity[] getInput() {
        return input;
    }
}
