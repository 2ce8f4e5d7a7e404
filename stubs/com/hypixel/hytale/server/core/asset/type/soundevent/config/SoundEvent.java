/* Stand-in for the host's SoundEvent asset: a named sound; plays are looked up by its asset index. */
package com.hypixel.hytale.server.core.asset.type.soundevent.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

public class SoundEvent implements JsonAssetWithMap<String, DefaultAssetMap<String, SoundEvent>> {
    public static final AssetBuilderCodec<String, SoundEvent> CODEC = AssetBuilderCodec.builder(SoundEvent.class, SoundEvent::new,
                    Codec.STRING, (sound, id) -> sound.id = id, sound -> sound.id, (sound, data) -> sound.data = data, sound -> sound.data)
            .build();

    private static final HytaleAssetStore<String, SoundEvent, DefaultAssetMap<String, SoundEvent>> ASSET_STORE =
            HytaleAssetStore.builder(SoundEvent.class, new DefaultAssetMap<>())
                    .setPath("Audio/SoundEvents").setCodec(CODEC).setKeyFunction(SoundEvent::getId).build();

    private String id;
    private AssetExtraInfo.Data data;

    public static HytaleAssetStore<String, SoundEvent, DefaultAssetMap<String, SoundEvent>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, SoundEvent> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }
}
