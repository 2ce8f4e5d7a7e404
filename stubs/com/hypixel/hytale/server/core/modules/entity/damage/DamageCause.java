/* Stand-in for the host's DamageCause asset: a named kind of damage; PHYSICAL is built in. */
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

public class DamageCause implements JsonAssetWithMap<String, DefaultAssetMap<String, DamageCause>> {
    public static final AssetBuilderCodec<String, DamageCause> CODEC = AssetBuilderCodec.builder(DamageCause.class, DamageCause::new,
                    Codec.STRING, (cause, id) -> cause.id = id, cause -> cause.id, (cause, data) -> cause.data = data, cause -> cause.data)
            .build();

    private static final HytaleAssetStore<String, DamageCause, DefaultAssetMap<String, DamageCause>> ASSET_STORE =
            HytaleAssetStore.builder(DamageCause.class, new DefaultAssetMap<>())
                    .setPath("Entity/Damage").setCodec(CODEC).setKeyFunction(DamageCause::getId).build();

    public static final DamageCause PHYSICAL = new DamageCause();

    static {
        PHYSICAL.id = "Physical";
        ASSET_STORE.getAssetMap().putAsset("Hytale:Hytale", PHYSICAL.id, PHYSICAL);
    }

    private String id;
    private AssetExtraInfo.Data data;

    public static HytaleAssetStore<String, DamageCause, DefaultAssetMap<String, DamageCause>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, DamageCause> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }
}
