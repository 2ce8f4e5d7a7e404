/* Stand-in for the host's LoadedAssetsEvent: fired, keyed by the asset class, after a store loads assets. */
package com.hypixel.hytale.assetstore.event;

import java.util.Map;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;

public class LoadedAssetsEvent<K, T, M extends DefaultAssetMap<K, T>> {
    private final Map<K, T> loadedAssets;

    public LoadedAssetsEvent(Map<K, T> loadedAssets) {
        this.loadedAssets = loadedAssets;
    }

    /** The assets this load added or replaced, by key. */
    public Map<K, T> getLoadedAssets() {
        return loadedAssets;
    }
}
