/* Stand-in for the host's ISystem: what every system tells the store about itself. */
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;

import java.util.Set;

import javax.annotation.Nullable;

public interface ISystem<ECS> {
    Query<ECS> getQuery();

    @Nullable
    default SystemGroup<ECS> getGroup() {
        return null;
    }

    default Set<Dependency<ECS>> getDependencies() {
        return Set.of();
    }
}
