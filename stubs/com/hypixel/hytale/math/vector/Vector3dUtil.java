/* Stand-in for the host's Vector3dUtil: the codec of a JOML Vector3d as an X/Y/Z document. */
package com.hypixel.hytale.math.vector;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;

import org.bson.BsonDocument;
import org.bson.BsonDouble;
import org.bson.BsonValue;
import org.joml.Vector3d;

public final class Vector3dUtil {
    public static final Codec<Vector3d> CODEC = new Codec<>() {
        @Override
        public Vector3d decode(BsonValue bson, ExtraInfo extraInfo) {
            BsonDocument document = bson.asDocument();
            return new Vector3d(component(document, "X"), component(document, "Y"), component(document, "Z"));
        }

        @Override
        public BsonValue encode(Vector3d value, ExtraInfo extraInfo) {
            return new BsonDocument("X", new BsonDouble(value.x)).append("Y", new BsonDouble(value.y))
                    .append("Z", new BsonDouble(value.z));
        }
    };

    private Vector3dUtil() {
    }

    /** A missing coordinate is 0. */
    private static double component(BsonDocument document, String key) {
        BsonValue value = document.get(key);
        return value == null ? 0.0 : value.asNumber().doubleValue();
    }
}
