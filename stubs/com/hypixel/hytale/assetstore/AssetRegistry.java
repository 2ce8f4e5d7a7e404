/*
 * Stand-in for the host's plugin asset registry: a plugin registers the asset stores it makes;
 * a store registered after the server loaded its packs is loaded from them at once.
 */
package com.hypixel.hytale.assetstore;

import com.hypixel.hytale.server.core.asset.AssetModule;

public class AssetRegistry {
    public void register(AssetStore<?, ?, ?> store) {
        AssetModule.get().registerStore(store);
    }
}
