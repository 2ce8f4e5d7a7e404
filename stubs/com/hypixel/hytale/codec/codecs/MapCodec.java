/*
 * Stand-in for the host's map codec: a BSON document whose keys go through a key codec that
 * writes strings (Codec.STRING, an EnumCodec) and whose values go through a value codec. Keeps the
 * document's order.
 */
package com.hypixel.hytale.codec.codecs;

import java.util.LinkedHashMap;
import java.util.Map;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonDocument;
import org.bson.BsonString;
import org.bson.BsonValue;

public class MapCodec<K, V> implements Codec<Map<K, V>> {
    private final Codec<K> keyCodec;
    private final Codec<V> valueCodec;

    public MapCodec(Codec<K> keyCodec, Codec<V> valueCodec) {
        this.keyCodec = keyCodec;
        this.valueCodec = valueCodec;
    }

    @Override
    public Map<K, V> decode(BsonValue bson, ExtraInfo extraInfo) {
        Map<K, V> map = new LinkedHashMap<>();
        for (Map.Entry<String, BsonValue> entry : bson.asDocument().entrySet()) {
            map.put(keyCodec.decode(new BsonString(entry.getKey()), extraInfo), valueCodec.decode(entry.getValue(), extraInfo));
        }
        return map;
    }

    @Override
    public BsonValue encode(Map<K, V> map, ExtraInfo extraInfo) {
        BsonDocument document = new BsonDocument();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            document.put(keyCodec.encode(entry.getKey(), extraInfo).asString().getValue(), valueCodec.encode(entry.getValue(), extraInfo));
        }
        return document;
    }
}
