/* Stand-in for the host's ResourceType: names a resource and makes it the first time a store asks. */
package com.hypixel.hytale.component;

import java.util.function.Function;
import java.util.function.Supplier;

public final class ResourceType<ECS, R extends Resource<ECS>> {
    private final Function<Store<ECS>, R> factory;

    private ResourceType(Function<Store<ECS>, R> factory) {
        this.factory = factory;
    }

    public static <ECS, R extends Resource<ECS>> ResourceType<ECS, R> create(Supplier<R> factory) {
        return new ResourceType<>(store -> factory.get());
    }

    /** For a resource that reads the store it belongs to. */
    public static <ECS, R extends Resource<ECS>> ResourceType<ECS, R> forStore(Function<Store<ECS>, R> factory) {
        return new ResourceType<>(factory);
    }

    R create(Store<ECS> store) {
        return factory.apply(store);
    }
}
