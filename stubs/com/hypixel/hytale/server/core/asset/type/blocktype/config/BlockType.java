/*
 * Stand-in for the host's BlockType asset: a block's material, and whether it fully supports what
 * stands on it (by default, when its material is Solid). Block ids are asset indexes; the Empty
 * block is built in and holds index 0.
 */
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.protocol.BlockMaterial;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

public class BlockType implements JsonAssetWithMap<String, DefaultAssetMap<String, BlockType>> {
    public static final AssetBuilderCodec<String, BlockType> CODEC = AssetBuilderCodec.builder(BlockType.class, BlockType::new,
                    Codec.STRING, (block, id) -> block.id = id, block -> block.id, (block, data) -> block.data = data, block -> block.data)
            .append(new KeyedCodec<>("Material", new EnumCodec<>(BlockMaterial.class)), (block, v) -> block.material = v, block -> block.material)
            .add()
            .append(new KeyedCodec<>("FullySupportive", Codec.BOOLEAN), (block, v) -> block.fullySupportive = v, block -> block.fullySupportive)
            .add()
            .build();

    private static final HytaleAssetStore<String, BlockType, DefaultAssetMap<String, BlockType>> ASSET_STORE =
            HytaleAssetStore.builder(BlockType.class, new DefaultAssetMap<>())
                    .setPath("Item/Blocks").setCodec(CODEC).setKeyFunction(BlockType::getId).build();

    /** The built-in empty block (air), block id 0. */
    public static final BlockType EMPTY = new BlockType();

    static {
        EMPTY.id = "Empty";
        ASSET_STORE.getAssetMap().putAsset("Hytale:Hytale", EMPTY.id, EMPTY);
    }

    private String id;
    private AssetExtraInfo.Data data;
    private BlockMaterial material = BlockMaterial.Empty;
    private Boolean fullySupportive;

    public static HytaleAssetStore<String, BlockType, DefaultAssetMap<String, BlockType>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, BlockType> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }

    public BlockMaterial getMaterial() {
        return material;
    }

    public boolean isFullySupportive() {
        return fullySupportive != null ? fullySupportive : material == BlockMaterial.Solid;
    }
}
