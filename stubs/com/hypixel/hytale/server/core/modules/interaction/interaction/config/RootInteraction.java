/*
 * Stand-in for the host's RootInteraction asset: what a chain runs, the ids of its interactions in
 * order ("Interactions"), and an optional cooldown ("Cooldown": seconds under "Cooldown", and an
 * "Id" shared by the roots that share the cooldown; the root's own id when left out).
 */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.assetstore.codec.AssetBuilderCodec;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.ArrayCodec;
import com.hypixel.hytale.codec.validation.Validator;
import com.hypixel.hytale.protocol.InteractionCooldown;
import com.hypixel.hytale.server.core.asset.HytaleAssetStore;

import javax.annotation.Nullable;

public class RootInteraction implements JsonAssetWithMap<String, DefaultAssetMap<String, RootInteraction>> {
    private static final BuilderCodec<InteractionCooldown> COOLDOWN_CODEC =
            BuilderCodec.builder(InteractionCooldown.class, InteractionCooldown::new)
                    .append(new KeyedCodec<>("Id", Codec.STRING), (c, v) -> c.cooldownId = v, c -> c.cooldownId).add()
                    .append(new KeyedCodec<>("Cooldown", Codec.FLOAT), (c, v) -> c.cooldown = v, c -> c.cooldown).add()
                    .build();

    public static final AssetBuilderCodec<String, RootInteraction> CODEC = AssetBuilderCodec.builder(RootInteraction.class,
                    RootInteraction::new, Codec.STRING, (root, id) -> root.id = id, root -> root.id,
                    (root, data) -> { }, root -> null)
            .append(new KeyedCodec<>("Interactions", new ArrayCodec<>(Codec.STRING, String[]::new)),
                    (root, v) -> root.interactionIds = v, root -> root.interactionIds).add()
            .append(new KeyedCodec<>("Cooldown", COOLDOWN_CODEC), (root, v) -> root.cooldown = v, root -> root.cooldown).add()
            .build();

    private static final HytaleAssetStore<String, RootInteraction, DefaultAssetMap<String, RootInteraction>> ASSET_STORE =
            HytaleAssetStore.builder(RootInteraction.class, new DefaultAssetMap<String, RootInteraction>())
                    .setPath("Item/RootInteractions").setCodec(CODEC).setKeyFunction(RootInteraction::getId).build();

    /** Validators of fields naming a root interaction. */
    public static final ValidatorCache VALIDATOR_CACHE = new ValidatorCache();

    private String id;
    private String[] interactionIds = new String[0];
    @Nullable
    private InteractionCooldown cooldown;

    public static HytaleAssetStore<String, RootInteraction, DefaultAssetMap<String, RootInteraction>> getAssetStore() {
        return ASSET_STORE;
    }

    public static DefaultAssetMap<String, RootInteraction> getAssetMap() {
        return ASSET_STORE.getAssetMap();
    }

    @Override
    public String getId() {
        return id;
    }

    /** The ids of the Interaction assets the root runs, in order. */
    public String[] getInteractionIds() {
        return interactionIds;
    }

    @Nullable
    public InteractionCooldown getCooldown() {
        return cooldown;
    }

    public static final class ValidatorCache {
        private final KeyValidator validator = new KeyValidator();

        public KeyValidator getValidator() {
            return validator;
        }
    }

    public static final class KeyValidator {
        /** Fails for an id that names no loaded root interaction; run once all assets are loaded. */
        public Validator<String> late() {
            return key -> {
                if (key != null && getAssetMap().getAsset(key) == null) {
                    throw new IllegalArgumentException("unknown root interaction " + key);
                }
            };
        }
    }
}
