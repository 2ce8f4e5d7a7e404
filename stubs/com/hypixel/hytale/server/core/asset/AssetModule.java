/*
 * Stand-in for the host's AssetModule: the server's asset packs by folder (several folders may
 * hold content under one pack name), and the boot load of every asset store from each pack's
 * Server/<store path> folder (packs in the order they came; stores in the order they came, but
 * interactions and root interactions last, since they refer to the other asset types while they
 * decode). A pack or store that arrives after the boot load is loaded at once.
 */
package com.hypixel.hytale.server.core.asset;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.asset.type.item.config.CraftingRecipe;
import com.hypixel.hytale.server.core.asset.type.item.config.Item;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;

public class AssetModule {
    private static final HytaleLogger LOGGER = HytaleLogger.get("AssetModule");
    private static final AssetModule INSTANCE = new AssetModule();

    private final Map<Path, AssetPack> packs = new LinkedHashMap<>();
    private final List<AssetStore<?, ?, ?>> lateStores = new ArrayList<>();
    private boolean loaded;

    public static AssetModule get() {
        return INSTANCE;
    }

    /** The first pack registered under the name. */
    @Nullable
    public synchronized AssetPack getAssetPack(String name) {
        return packs.values().stream().filter(pack -> pack.getName().equals(name)).findFirst().orElse(null);
    }

    /** Adds (or replaces) a pack by its folder. */
    public synchronized void registerPack(AssetPack pack) {
        packs.put(pack.getRoot(), pack);
        if (loaded) {
            AssetExtraInfo.load(() -> {
                for (AssetStore<?, ?, ?> store : loadOrder()) {
                    loadFromPack(store, pack);
                }
                return null;
            });
        }
    }

    /** A plugin's store: loaded with the rest at boot, or from every pack now when the boot load is over. */
    public synchronized void registerStore(AssetStore<?, ?, ?> store) {
        if (loaded && !lateStores.contains(store)) {
            lateStores.add(store);
            AssetExtraInfo.load(() -> {
                packs.values().forEach(pack -> loadFromPack(store, pack));
                return null;
            });
        }
    }

    /** The boot load: every store made so far (the host's own first) from every registered pack. */
    public synchronized void loadPacks() {
        // Makes sure the host's own stores exist (a store is made when its asset class loads).
        List.of(DamageCause.getAssetStore(), BlockType.getAssetStore(), SoundEvent.getAssetStore(),
                EntityEffect.getAssetStore(), Interaction.getAssetStore(), RootInteraction.getAssetStore(),
                CraftingRecipe.getAssetStore(), Item.getAssetStore());
        loaded = true;
        AssetExtraInfo.load(() -> {
            for (AssetStore<?, ?, ?> store : loadOrder()) {
                packs.values().forEach(pack -> loadFromPack(store, pack));
            }
            return null;
        });
    }

    /** Every store made so far, interactions and root interactions moved to the end. */
    private static List<AssetStore<?, ?, ?>> loadOrder() {
        List<AssetStore<?, ?, ?>> stores = new ArrayList<>(AssetStore.getAssetStores());
        List<AssetStore<?, ?, ?>> last = List.of(Interaction.getAssetStore(), RootInteraction.getAssetStore());
        stores.removeAll(last);
        stores.addAll(last);
        return stores;
    }

    private static void loadFromPack(AssetStore<?, ?, ?> store, AssetPack pack) {
        Path folder = pack.getRoot().resolve("Server").resolve(store.getPath());
        if (!Files.isDirectory(folder)) {
            return;
        }
        try {
            store.loadAssetsFromDirectory(pack.getName(), folder);
        } catch (IOException e) {
            LOGGER.atSevere().withCause(e).log("Failed to load assets from %s", folder);
        }
    }
}
