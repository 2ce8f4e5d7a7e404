/*
 * Stand-in for the host's AssetBuilderCodec: a BuilderCodec for an asset type that, when an asset
 * store decodes (AssetExtraInfo), sets the asset's id to its key and hands it its extra-info data.
 */
package com.hypixel.hytale.assetstore.codec;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import com.hypixel.hytale.assetstore.AssetExtraInfo;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;

import org.bson.BsonDocument;

public class AssetBuilderCodec<K, T> extends BuilderCodec<T> {
    private final BiConsumer<T, K> idSetter;
    private final BiConsumer<T, AssetExtraInfo.Data> dataSetter;

    protected AssetBuilderCodec(Builder<K, T> builder) {
        super(builder);
        this.idSetter = builder.idSetter;
        this.dataSetter = builder.dataSetter;
    }

    /** idCodec and the getters are the host's; the stand-in's keys come from the store as they are. */
    public static <K, T> Builder<K, T> builder(Class<T> type, Supplier<T> supplier, Codec<K> idCodec,
                                               BiConsumer<T, K> idSetter, Function<T, K> idGetter,
                                               BiConsumer<T, AssetExtraInfo.Data> dataSetter,
                                               Function<T, AssetExtraInfo.Data> dataGetter) {
        return new Builder<>(type, supplier, idSetter, dataSetter);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void decodeFields(T instance, BsonDocument document, @Nullable T parentAsset, ExtraInfo extraInfo) {
        if (extraInfo instanceof AssetExtraInfo assetInfo) {
            idSetter.accept(instance, (K) assetInfo.getKey());
            dataSetter.accept(instance, assetInfo.getData());
        }
        super.decodeFields(instance, document, parentAsset, extraInfo);
    }

    public static class Builder<K, T> extends BuilderCodec.Builder<T> {
        private final BiConsumer<T, K> idSetter;
        private final BiConsumer<T, AssetExtraInfo.Data> dataSetter;

        protected Builder(Class<T> type, Supplier<T> supplier, BiConsumer<T, K> idSetter,
                          BiConsumer<T, AssetExtraInfo.Data> dataSetter) {
            super(type, supplier, null);
            this.idSetter = idSetter;
            this.dataSetter = dataSetter;
        }

        @Override
        public <F> FieldBuilder<T, F, Builder<K, T>> append(KeyedCodec<F> key, BiConsumer<T, F> setter, Function<T, F> getter) {
            return field(this, key, setter, getter, null);
        }

        @Override
        public <F> FieldBuilder<T, F, Builder<K, T>> appendInherited(KeyedCodec<F> key, BiConsumer<T, F> setter,
                                                                      Function<T, F> getter, BiConsumer<T, T> inherit) {
            return field(this, key, setter, getter, inherit);
        }

        @Override
        public AssetBuilderCodec<K, T> build() {
            return new AssetBuilderCodec<>(this);
        }
    }
}
