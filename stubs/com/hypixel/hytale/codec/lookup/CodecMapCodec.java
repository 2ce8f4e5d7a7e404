/*
 * Stand-in for the host's codec-by-id map: each registered id names a subtype and its codec. A
 * document is decoded by the codec its "Type" key names (an asset with a parent and no Type takes
 * the parent's); a value is encoded by its class's codec with its id written under "Type".
 */
package com.hypixel.hytale.codec.lookup;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;

public class CodecMapCodec<T> implements Codec<T> {
    public static final String TYPE_KEY = "Type";

    private record Entry<T>(Class<? extends T> type, Codec<? extends T> codec) {
    }

    private final Map<String, Entry<T>> byId = new LinkedHashMap<>();
    private final Map<Class<?>, String> idByClass = new LinkedHashMap<>();

    /** Registers (or replaces) the subtype for an id. */
    public CodecMapCodec<T> register(String id, Class<? extends T> type, Codec<? extends T> codec) {
        byId.put(id, new Entry<>(type, codec));
        idByClass.put(type, id);
        return this;
    }

    @Override
    public T decode(BsonValue bson, ExtraInfo extraInfo) {
        return decode(bson, null, extraInfo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T decode(BsonValue bson, @Nullable T parent, ExtraInfo extraInfo) {
        BsonDocument document = bson.asDocument();
        BsonValue typeValue = document.get(TYPE_KEY);
        String id = typeValue != null && typeValue.isString() ? typeValue.asString().getValue()
                : parent != null ? idByClass.get(parent.getClass()) : null;
        Entry<T> entry = id == null ? null : byId.get(id);
        if (entry == null) {
            throw new IllegalArgumentException("Unknown " + TYPE_KEY + ": " + id);
        }
        T inherited = entry.type().isInstance(parent) ? parent : null;
        return ((Codec<T>) entry.codec()).decode(document, inherited, extraInfo);
    }

    @Override
    @SuppressWarnings("unchecked")
    public BsonValue encode(T value, ExtraInfo extraInfo) {
        String id = idByClass.get(value.getClass());
        if (id == null) {
            throw new IllegalArgumentException("No codec registered for " + value.getClass().getName());
        }
        BsonDocument document = new BsonDocument(TYPE_KEY, new BsonString(id));
        document.putAll(((Codec<T>) byId.get(id).codec()).encode(value, extraInfo).asDocument());
        return document;
    }
}
