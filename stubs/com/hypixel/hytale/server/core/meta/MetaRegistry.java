/* Stand-in for the host's meta registry: hands out the MetaKeys that the meta stores of one owner kind use. */
package com.hypixel.hytale.server.core.meta;

import java.util.function.Function;

public final class MetaRegistry<K> {
    /** A new key whose default, when a store of owner {@code K} lacks it, comes from {@code defaultValue}. */
    @SuppressWarnings("unchecked")
    public <T> MetaKey<T> registerMetaObject(Function<K, T> defaultValue) {
        return new MetaKey<>(owner -> defaultValue.apply((K) owner));
    }
}
