/* Stand-in for the host's LoadedAssetsEvent: fired, keyed by the asset class, after a store loads assets. */
package com.hypixel.hytale.assetstore.event;

import java.util.Map;

import com.hypixel.hytale.assetstore.map.DefaultAssetMap;

public class LoadedAssetsEvent<K, T, M extends DefaultAssetMap<K, T>> {
    private final Class<T> assetClass;
    private final M assetMap;
    private final Map<K, T> loadedAssets;

    public LoadedAssetsEvent(Class<T> assetClass, M assetMap, Map<K, T> loadedAssets) {
        this.assetClass = assetClass;
        this.assetMap = assetMap;
        this.loadedAssets = loadedAssets;
    }

    public Class<T> getAssetClass() {
        return assetClass;
    }

    public M getAssetMap() {
        return assetMap;
    }

    /** The assets this load added or replaced, by key. */
    public Map<K, T> getLoadedAssets() {
        return loadedAssets;
    }
}
