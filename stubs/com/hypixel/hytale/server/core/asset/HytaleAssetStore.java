/* Stand-in for the host's HytaleAssetStore: the asset store made through builder(...). */
package com.hypixel.hytale.server.core.asset;

import java.util.function.Function;

import com.hypixel.hytale.assetstore.AssetStore;
import com.hypixel.hytale.assetstore.map.DefaultAssetMap;
import com.hypixel.hytale.assetstore.map.JsonAssetWithMap;
import com.hypixel.hytale.codec.Codec;

public class HytaleAssetStore<K, T extends JsonAssetWithMap<K, M>, M extends DefaultAssetMap<K, T>> extends AssetStore<K, T, M> {
    protected HytaleAssetStore(Class<T> assetClass, M assetMap, String path, Codec<T> codec, Function<T, K> keyFunction) {
        super(assetClass, assetMap, path, codec, keyFunction);
    }

    public static <K, T extends JsonAssetWithMap<K, M>, M extends DefaultAssetMap<K, T>> Builder<K, T, M> builder(Class<T> assetClass, M assetMap) {
        return new Builder<>(assetClass, assetMap);
    }

    public static class Builder<K, T extends JsonAssetWithMap<K, M>, M extends DefaultAssetMap<K, T>> {
        private final Class<T> assetClass;
        private final M assetMap;
        private String path;
        private Codec<T> codec;
        private Function<T, K> keyFunction;

        private Builder(Class<T> assetClass, M assetMap) {
            this.assetClass = assetClass;
            this.assetMap = assetMap;
        }

        public Builder<K, T, M> setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder<K, T, M> setCodec(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<K, T, M> setKeyFunction(Function<T, K> keyFunction) {
            this.keyFunction = keyFunction;
            return this;
        }

        public HytaleAssetStore<K, T, M> build() {
            return new HytaleAssetStore<>(assetClass, assetMap, path, codec, keyFunction);
        }
    }
}
