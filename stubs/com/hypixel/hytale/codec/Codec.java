/*
 * Stand-in for the host's Codec: turns a value into a BSON value and back. The primitive codecs
 * accept any BSON number for the numeric types.
 */
package com.hypixel.hytale.codec;

import java.util.function.Function;

import javax.annotation.Nullable;

import org.bson.BsonBoolean;
import org.bson.BsonDouble;
import org.bson.BsonInt32;
import org.bson.BsonInt64;
import org.bson.BsonString;
import org.bson.BsonValue;

public interface Codec<T> {
    Codec<String> STRING = of(bson -> bson.asString().getValue(), BsonString::new);
    Codec<Integer> INTEGER = of(bson -> bson.asNumber().intValue(), BsonInt32::new);
    Codec<Long> LONG = of(bson -> bson.asNumber().longValue(), BsonInt64::new);
    Codec<Float> FLOAT = of(bson -> (float) bson.asNumber().doubleValue(), value -> new BsonDouble(value));
    Codec<Double> DOUBLE = of(bson -> bson.asNumber().doubleValue(), BsonDouble::new);
    Codec<Boolean> BOOLEAN = of(bson -> bson.asBoolean().getValue(), BsonBoolean::valueOf);

    T decode(BsonValue bson, ExtraInfo extraInfo);

    BsonValue encode(T value, ExtraInfo extraInfo);

    /**
     * Decodes an asset that names a parent asset: inheriting codecs take the values the document
     * leaves out from the parent; others ignore it.
     */
    default T decode(BsonValue bson, @Nullable T parent, ExtraInfo extraInfo) {
        return decode(bson, extraInfo);
    }

    private static <T> Codec<T> of(Function<BsonValue, T> decoder, Function<T, BsonValue> encoder) {
        return new Codec<>() {
            @Override
            public T decode(BsonValue bson, ExtraInfo extraInfo) {
                return decoder.apply(bson);
            }

            @Override
            public BsonValue encode(T value, ExtraInfo extraInfo) {
                return encoder.apply(value);
            }
        };
    }
}
