/*
 * Stand-in for the host's Archetype: the set of component types one entity holds. As a query it
 * matches every entity holding all of them, so the empty archetype matches every entity.
 */
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.Collections;
import java.util.Set;

public final class Archetype<ECS> implements Query<ECS> {
    private static final Archetype<?> EMPTY = new Archetype<>(Set.of());

    private final Set<ComponentType<ECS, ?>> types;

    public Archetype(Set<ComponentType<ECS, ?>> types) {
        this.types = Collections.unmodifiableSet(types);
    }

    @SuppressWarnings("unchecked")
    public static <ECS> Archetype<ECS> empty() {
        return (Archetype<ECS>) EMPTY;
    }

    public boolean contains(ComponentType<ECS, ?> type) {
        return types.contains(type);
    }

    public boolean isEmpty() {
        return types.isEmpty();
    }

    @Override
    public boolean test(Archetype<ECS> archetype) {
        return archetype.types.containsAll(types);
    }
}
