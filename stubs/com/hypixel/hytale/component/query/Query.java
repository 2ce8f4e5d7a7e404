/* Stand-in for the host's Query: tests whether an entity's archetype matches. */
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Archetype;

public interface Query<ECS> {
    boolean test(Archetype<ECS> archetype);

    @SafeVarargs
    static <ECS> Query<ECS> and(Query<ECS>... queries) {
        return archetype -> {
            for (Query<ECS> query : queries) {
                if (!query.test(archetype)) return false;
            }
            return true;
        };
    }

    @SafeVarargs
    static <ECS> Query<ECS> or(Query<ECS>... queries) {
        return archetype -> {
            for (Query<ECS> query : queries) {
                if (query.test(archetype)) return true;
            }
            return false;
        };
    }
}
