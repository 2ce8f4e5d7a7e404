/* Stand-in for the host's JsonAssetWithMap: an asset loaded from JSON into an asset map of type M, by its id. */
package com.hypixel.hytale.assetstore.map;

public interface JsonAssetWithMap<K, M> {
    K getId();
}
