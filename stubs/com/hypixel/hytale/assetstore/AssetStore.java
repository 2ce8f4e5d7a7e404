/*
 * Stand-in for the host's asset store: holds one asset type's map, the folder its JSON files sit
 * in under a pack's Server/ folder, its codec and its key function. Every store made is listed, so
 * the server can load them all at boot. A load puts the assets in the map under their pack, then
 * fires a LoadedAssetsEvent keyed by the asset class. A JSON asset may name a "Parent" asset, whose
 * values its inherited keys take when it leaves them out.
 */
package com.hypixel.hytale.assetstore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import com.hypixel.hytale.assetstore.event.LoadedAssetsEvent;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.logger.HytaleLogger;

import org.bson.BsonDocument;
import org.bson.BsonValue;

public class AssetStore<K, T, M extends DefaultAssetMap<K, T>> {
    public static final String PARENT_KEY = "Parent";
    private static final HytaleLogger LOGGER = HytaleLogger.get("AssetStore");
    private static final List<AssetStore<?, ?, ?>> STORES = new CopyOnWriteArrayList<>();

    private final Class<T> assetClass;
    private final M assetMap;
    private final String path;
    private final Codec<T> codec;
    private final Function<T, K> keyFunction;

    protected AssetStore(Class<T> assetClass, M assetMap, String path, Codec<T> codec, Function<T, K> keyFunction) {
        this.assetClass = assetClass;
        this.assetMap = assetMap;
        this.path = path;
        this.codec = codec;
        this.keyFunction = keyFunction;
        STORES.add(this);
    }

    /** Every store made so far, in the order they were made. */
    public static List<AssetStore<?, ?, ?>> getAssetStores() {
        return List.copyOf(STORES);
    }

    public M getAssetMap() {
        return assetMap;
    }

    /** The store's folder, relative to a pack's Server/ folder. */
    public String getPath() {
        return path;
    }

    /** Adds or replaces the assets under their keys and fires a LoadedAssetsEvent. */
    public void loadAssets(String packName, List<T> assets) {
        Map<K, T> loaded = new LinkedHashMap<>();
        for (T asset : assets) {
            loaded.put(keyFunction.apply(asset), asset);
        }
        put(packName, loaded);
    }

    public void removeAssets(List<K> keys) {
        for (K key : keys) {
            assetMap.removeAsset(key);
        }
    }

    /** Decodes one asset through the store's codec, with an AssetExtraInfo naming its pack and key. */
    public T decode(String packName, K key, BsonDocument document) {
        return AssetExtraInfo.load(() -> decode(packName, key, document, parentOf(document, Map.of())));
    }

    /**
     * Loads every *.json file under the folder (subfolders too), keyed by its file name without
     * ".json". A file that does not parse or decode is logged and skipped.
     */
    @SuppressWarnings("unchecked")
    public void loadAssetsFromDirectory(String packName, Path directory) throws IOException {
        if (!Files.isDirectory(directory)) {
            throw new NoSuchFileException(directory.toString());
        }
        Map<K, BsonDocument> documents = new LinkedHashMap<>();
        try (Stream<Path> files = Files.walk(directory)) {
            for (Path file : files.filter(f -> f.getFileName().toString().endsWith(".json")).sorted().toList()) {
                String name = file.getFileName().toString();
                try {
                    documents.put((K) name.substring(0, name.length() - ".json".length()), BsonDocument.parse(Files.readString(file)));
                } catch (RuntimeException e) {
                    LOGGER.atSevere().withCause(e).log("Failed to read asset %s", file);
                }
            }
        }
        AssetExtraInfo.load(() -> {
            Map<K, T> decoded = new LinkedHashMap<>();
            for (K key : documents.keySet()) {
                decodeWithParents(packName, key, documents, decoded, new HashSet<>());
            }
            put(packName, decoded);
            return null;
        });
    }

    /** Decodes a document after the parent it names when that parent is in the same folder. */
    @SuppressWarnings("unchecked")
    private void decodeWithParents(String packName, K key, Map<K, BsonDocument> documents, Map<K, T> decoded, Set<K> visiting) {
        if (decoded.containsKey(key) || !visiting.add(key)) {
            return;
        }
        BsonDocument document = documents.get(key);
        BsonValue parentKey = document.get(PARENT_KEY);
        if (parentKey != null && parentKey.isString() && documents.containsKey((K) parentKey.asString().getValue())) {
            decodeWithParents(packName, (K) parentKey.asString().getValue(), documents, decoded, visiting);
        }
        try {
            decoded.put(key, decode(packName, key, document, parentOf(document, decoded)));
        } catch (RuntimeException e) {
            LOGGER.atSevere().withCause(e).log("Failed to decode asset %s (%s)", key, packName);
        }
    }

    private T decode(String packName, K key, BsonDocument document, @Nullable T parent) {
        return codec.decode(document, parent, new AssetExtraInfo(packName, key));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private T parentOf(BsonDocument document, Map<K, T> decoded) {
        BsonValue parentKey = document.get(PARENT_KEY);
        if (parentKey == null || !parentKey.isString()) {
            return null;
        }
        K key = (K) parentKey.asString().getValue();
        T parent = decoded.get(key);
        return parent != null ? parent : assetMap.getAsset(key);
    }

    private void put(String packName, Map<K, T> loaded) {
        loaded.forEach((key, asset) -> assetMap.putAsset(packName, key, asset));
        onLoaded(packName, loaded);
        EventRegistry.dispatch(new LoadedAssetsEvent<>(loaded), assetClass);
    }

    /** Called after assets are put in the map and before the event, for an asset type that derives more assets. */
    protected void onLoaded(String packName, Map<K, T> loaded) {
    }
}
