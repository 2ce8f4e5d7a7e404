/* Stand-in for the host's EnumCodec: an enum constant as its name (matched ignoring case on decode). */
package com.hypixel.hytale.codec.codecs;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonString;
import org.bson.BsonValue;

public class EnumCodec<E extends Enum<E>> implements Codec<E> {
    private final Class<E> type;

    public EnumCodec(Class<E> type) {
        this.type = type;
    }

    @Override
    public E decode(BsonValue bson, ExtraInfo extraInfo) {
        String name = bson.asString().getValue();
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        throw new IllegalArgumentException("Unknown " + type.getSimpleName() + ": " + name);
    }

    @Override
    public BsonValue encode(E value, ExtraInfo extraInfo) {
        return new BsonString(value.name());
    }
}
