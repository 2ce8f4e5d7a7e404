/* Stand-in for the host's EntityEffect asset: an effect's default duration (seconds) and overlap behaviour. */
package com.hypixel.hytale.server.core.asset.type.entityeffect.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

public class EntityEffect implements JsonAssetWithMap<String, DefaultAssetMap<String, EntityEffect>> {
    public static final AssetBuilderCodec<String, EntityEffect> CODEC = AssetBuilderCodec.builder(EntityEffect.class, EntityEffect::new,
                    Codec.STRING, (effect, id) -> effect.id = id, effect -> effect.id, (effect, data) -> effect.data = data, effect -> effect.data)
            .append(new KeyedCodec<>("Duration", Codec.FLOAT), (effect, v) -> effect.duration = v, effect -> effect.duration)
            .add()
            .append(new KeyedCodec<>("OverlapBehavior", new EnumCodec<>(OverlapBehavior.class)),
                    (effect, v) -> effect.overlapBehavior = v, effect -> effect.overlapBehavior)
            .add()
            .build();

    private static final HytaleAssetStore<String, EntityEffect, DefaultAssetMap<String, EntityEffect>> ASSET_STORE =
            HytaleAssetStore.builder(EntityEffect.class, new DefaultAssetMap<>())
                    .setPath("Entity/Effects").setCodec(CODEC).setKeyFunction(EntityEffect::getId).build();

    private String id;
    private AssetExtraInfo.Data data;
    private float duration;
    private OverlapBehavior overlapBehavior = OverlapBehavior.OVERWRITE;

    public static HytaleAssetStore<String, EntityEffect, DefaultAssetMap<String, EntityEffect>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, EntityEffect> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }

    public float getDuration() {
        return duration;
    }

    public OverlapBehavior getOverlapBehavior() {
        return overlapBehavior;
    }
}
