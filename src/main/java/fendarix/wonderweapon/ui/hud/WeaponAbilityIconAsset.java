/*
 * Defines a JSON-loaded asset type whose entries, keyed by asset id, name an HUD icon and a
 * cooldown source. createAssetStore builds the store from the WonderWeapons/AbilityIcons path
 * using CODEC and keeps it in a static field. get then looks entries up by id in that store's map.
 * Until createAssetStore has run, every lookup returns null, so the store must be built before any
 * HUD code queries it.
 */
package fendarix.wonderweapon.ui.hud;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.codecs.EnumCodec;
import com.hypixel.hytale.codec.validation.Validators;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Asset mapping an ability interaction to an HUD icon.
 */
public class WeaponAbilityIconAsset implements JsonAssetWithMap<String, DefaultAssetMap<String, WeaponAbilityIconAsset>> {

    public enum CooldownSource {
        Engine,
        EclipseboundScorch,
        EclipseboundNightPassive
    }

    /**
     * The builder's id and extra-info setters fill id and data. Icon is mandatory through the
     * non-null validator, while Cooldown may be omitted, which leaves the field at Engine.
     */
    public static final AssetBuilderCodec<String, WeaponAbilityIconAsset> CODEC =
            AssetBuilderCodec.builder(WeaponAbilityIconAsset.class,
                            WeaponAbilityIconAsset::new,
                            Codec.STRING,
                            (asset, id) -> asset.id = id,
                            asset -> asset.id,
                            (asset, data) -> asset.data = data,
                            asset -> asset.data)
                    .append(new KeyedCodec<>("Icon", Codec.STRING),
                            (asset, icon) -> asset.icon = icon,
                            asset -> asset.icon)
                    .addValidator(Validators.nonNull())
                    .add()
                    .append(new KeyedCodec<>("Cooldown", new EnumCodec<>(CooldownSource.class)),
                            (asset, cooldown) -> asset.cooldown = cooldown,
                            asset -> asset.cooldown)
                    .add()
                    .build();

    private static final String ASSET_PATH = "WonderWeapons/AbilityIcons";

    /**
     * Stays null until createAssetStore assigns it; get checks for null here rather than failing.
     */
    @Nullable
    private static HytaleAssetStore<String, WeaponAbilityIconAsset, DefaultAssetMap<String, WeaponAbilityIconAsset>> assetStore;

    private String id;
    private AssetExtraInfo.Data data;
    private String icon;
    @Nonnull
    private CooldownSource cooldown = CooldownSource.Engine;

    private WeaponAbilityIconAsset() {
    }

    @Nonnull
    public static HytaleAssetStore<String, WeaponAbilityIconAsset, DefaultAssetMap<String, WeaponAbilityIconAsset>> createAssetStore() {
        // Calling this again replaces the static store, so get only consults the most recently
        // built one.
        assetStore = HytaleAssetStore.builder(WeaponAbilityIconAsset.class, new DefaultAssetMap<>())
                .setPath(ASSET_PATH)
                .setCodec(CODEC)
                .setKeyFunction(WeaponAbilityIconAsset::getId)
                .build();
        return assetStore;
    }

    @Nullable
    public static WeaponAbilityIconAsset get(@Nullable String rootInteractionId) {
        // A null id and an unbuilt store both yield null, so callers need only one null check.
        if (rootInteractionId == null || assetStore == null) {
            return null;
        }
        return assetStore.getAssetMap().getAsset(rootInteractionId);
    }

    @Override
    public String getId() {
        return id;
    }

    @Nonnull
    public String getIcon() {
        return icon;
    }

    @Nonnull
    public CooldownSource getCooldown() {
        return cooldown;
    }
}
