/* Stand-in for the host's DynamicMetaStore: meta objects of one owner, by MetaKey. */
package com.hypixel.hytale.server.core.meta;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class DynamicMetaStore<K> {
    private final K owner;
    private final Map<MetaKey<?>, Object> objects = new HashMap<>();

    public DynamicMetaStore(K owner) {
        this.owner = owner;
    }

    /** The held object, or null when none was put. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getIfPresentMetaObject(MetaKey<T> key) {
        return (T) objects.get(key);
    }

    public <T> void putMetaObject(MetaKey<T> key, @Nullable T value) {
        objects.put(key, value);
    }

    /** Puts every meta object the other store holds into this one. */
    public void putAll(DynamicMetaStore<?> other) {
        objects.putAll(other.objects);
    }
}
