/* Stand-in for the host's array codec: a BSON array whose entries go through one element codec. */
package com.hypixel.hytale.codec.codecs;

import java.util.function.IntFunction;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonArray;
import org.bson.BsonValue;

public class ArrayCodec<T> implements Codec<T[]> {
    private final Codec<T> elementCodec;
    private final IntFunction<T[]> arrayFactory;

    public ArrayCodec(Codec<T> elementCodec, IntFunction<T[]> arrayFactory) {
        this.elementCodec = elementCodec;
        this.arrayFactory = arrayFactory;
    }

    @Override
    public T[] decode(BsonValue bson, ExtraInfo extraInfo) {
        BsonArray array = bson.asArray();
        T[] values = arrayFactory.apply(array.size());
        for (int i = 0; i < values.length; i++) {
            values[i] = elementCodec.decode(array.get(i), extraInfo);
        }
        return values;
    }

    @Override
    public BsonValue encode(T[] values, ExtraInfo extraInfo) {
        BsonArray array = new BsonArray();
        for (T value : values) {
            array.add(elementCodec.encode(value, extraInfo));
        }
        return array;
    }
}
