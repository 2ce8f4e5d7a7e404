/*
 * Stand-in for the host's ComponentType: names one kind of component. It is also a Query that
 * matches every entity holding that component.
 */
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.component.query.Query;

import java.util.function.Supplier;

import javax.annotation.Nullable;

public final class ComponentType<ECS, T extends Component<ECS>> implements Query<ECS> {
    @Nullable
    private final String id;
    @Nullable
    private final Codec<T> codec;
    @Nullable
    private final Supplier<T> factory;

    public ComponentType(@Nullable String id, @Nullable Codec<T> codec, @Nullable Supplier<T> factory) {
        this.id = id;
        this.codec = codec;
        this.factory = factory;
    }

    public static <ECS, T extends Component<ECS>> ComponentType<ECS, T> create(Class<? super T> typeClass) {
        return new ComponentType<>(typeClass.getSimpleName(), null, null);
    }

    public static <ECS, T extends Component<ECS>> ComponentType<ECS, T> create(Class<? super T> typeClass, Supplier<T> factory) {
        return new ComponentType<>(typeClass.getSimpleName(), null, factory);
    }

    @Nullable
    public String getId() {
        return id;
    }

    @Nullable
    public Codec<T> getCodec() {
        return codec;
    }

    /** A new instance from the registered factory; null when the type was registered without one. */
    @Nullable
    public T create() {
        return factory == null ? null : factory.get();
    }

    @Override
    public boolean test(Archetype<ECS> archetype) {
        return archetype.contains(this);
    }

    @Override
    public String toString() {
        return "ComponentType[" + id + "]";
    }
}
