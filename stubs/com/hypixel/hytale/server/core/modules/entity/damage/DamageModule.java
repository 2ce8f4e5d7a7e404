/*
 * Stand-in for the host's DamageModule: the damage system groups. A Damage invoked on an entity
 * runs the filter group's systems (which may change or cancel it), then this module's system lowers
 * the target's Health stat, then the inspect group's systems see the result.
 */
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DamageModule {
    private static final DamageModule INSTANCE = new DamageModule();

    private final SystemGroup<EntityStore> filterDamageGroup = new SystemGroup<>(1);
    private final SystemGroup<EntityStore> applyDamageGroup = new SystemGroup<>(2);
    private final SystemGroup<EntityStore> inspectDamageGroup = new SystemGroup<>(3);

    private DamageModule() {
        EntityStore.REGISTRY.registerSystem(new ApplyDamageSystem());
    }

    public static DamageModule get() {
        return INSTANCE;
    }

    public SystemGroup<EntityStore> getFilterDamageGroup() {
        return filterDamageGroup;
    }

    public SystemGroup<EntityStore> getInspectDamageGroup() {
        return inspectDamageGroup;
    }

    /** Lowers the target's Health by the amount of every damage that is not cancelled. */
    private final class ApplyDamageSystem extends DamageEventSystem {
        @Override
        public Query<EntityStore> getQuery() {
            return EntityStatMap.getComponentType();
        }

        @Override
        public SystemGroup<EntityStore> getGroup() {
            return applyDamageGroup;
        }

        @Override
        public void handle(int index, ArchetypeChunk<EntityStore> archetypeChunk, Store<EntityStore> store,
                           CommandBuffer<EntityStore> commandBuffer, Damage damage) {
            if (damage.isCancelled() || damage.getAmount() <= 0.0f) return;
            EntityStatMap stats = archetypeChunk.getComponent(index, EntityStatMap.getComponentType());
            stats.subtractStatValue(DefaultEntityStatTypes.getHealth(), damage.getAmount());
        }
    }
}
