/*
 * Stand-in for the host's DefaultAssetMap: the loaded assets of one type by key and by index. A key
 * keeps the index it first got for the whole run, also when it is removed and loaded again;
 * getIndex gives Integer.MIN_VALUE for a key with no loaded asset.
 */
package com.hypixel.hytale.assetstore.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class DefaultAssetMap<K, T> {
    private final Map<K, T> assets = new LinkedHashMap<>();
    private final Map<K, String> packs = new HashMap<>();
    private final Map<K, Integer> indexes = new HashMap<>();
    private final List<K> keysByIndex = new ArrayList<>();

    @Nullable
    public synchronized T getAsset(K key) {
        return assets.get(key);
    }

    @Nullable
    public synchronized T getAsset(int index) {
        return index >= 0 && index < keysByIndex.size() ? assets.get(keysByIndex.get(index)) : null;
    }

    public synchronized int getIndex(K key) {
        Integer index = indexes.get(key);
        return index != null && assets.containsKey(key) ? index : Integer.MIN_VALUE;
    }

    /** The keys of the loaded assets that came from the pack (empty when none). */
    public synchronized Set<K> getKeysForPack(String packName) {
        Set<K> keys = new LinkedHashSet<>();
        packs.forEach((key, pack) -> {
            if (pack.equals(packName)) {
                keys.add(key);
            }
        });
        return keys;
    }

    /** Host side: adds or replaces an asset. */
    public synchronized void putAsset(String packName, K key, T asset) {
        if (!indexes.containsKey(key)) {
            indexes.put(key, keysByIndex.size());
            keysByIndex.add(key);
        }
        assets.put(key, asset);
        packs.put(key, packName);
    }

    /** Host side: removes an asset; its index stays reserved for its key. */
    public synchronized void removeAsset(K key) {
        assets.remove(key);
        packs.remove(key);
    }
}
