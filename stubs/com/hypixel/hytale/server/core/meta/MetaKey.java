/*
 * Stand-in for the host's MetaKey: names one meta object kept in a DynamicMetaStore, with the
 * default a store makes for it when asked for one it does not hold.
 */
package com.hypixel.hytale.server.core.meta;

import java.util.function.Function;

public final class MetaKey<T> {
    private final Function<Object, T> defaultValue;

    MetaKey(Function<Object, T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    T createDefault(Object owner) {
        return defaultValue.apply(owner);
    }
}
