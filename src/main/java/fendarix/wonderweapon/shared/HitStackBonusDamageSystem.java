/*
 * Multiplies every damage amount that is not cancelled and is positive by the bonus percentages
 * recorded in the target's hit stack counters. The query matches only entities that have both
 * HitStackComponent and EffectControllerComponent, so targets that were never stacked are not
 * touched. Bonuses from several counters compound by multiplication. The system reads the effect
 * index and percent that HitStackEffectInteraction stores when it applies an effect. It never
 * clears counters. A counter stops counting once its effect has ended, because of the hasEffect
 * check.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Boosts incoming damage while entities carry the effects tracked by
 * {@link HitStackEffectInteraction}. It works in the damage filter group, so
 * damage from every source is boosted.
 */
public class HitStackBonusDamageSystem extends DamageEventSystem {

    @Nonnull
    @Override
    public Set<Dependency<EntityStore>> getDependencies() {
        // No ordering dependencies are declared; the group alone decides where this runs.
        return Set.of();
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(HitStackComponent.getComponentType(), EffectControllerComponent.getComponentType());
    }

    @Nullable
    @Override
    public SystemGroup<EntityStore> getGroup() {
        return DamageModule.get().getFilterDamageGroup();
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull Damage damage) {
        // Cancelled hits and amounts of zero or less are left untouched, so a negative amount is
        // never scaled.
        if (damage.isCancelled() || damage.getAmount() <= 0f) return;

        HitStackComponent hitStacks = archetypeChunk.getComponent(index, HitStackComponent.getComponentType());
        EffectControllerComponent targetEffects = archetypeChunk.getComponent(index, EffectControllerComponent.getComponentType());

        // each counter carries the bonus it was applied with
        float multiplier = 1f;
        for (HitStackComponent.Counter counter : hitStacks.getCounters()) {
            // a counter only contributes while the target still has its effect
            if (counter.bonusDamagePercent > 0f && targetEffects.hasEffect(counter.effectIndex)) {
                // A counter whose effect was never applied still has a bonus of 0 and is skipped.
                // Example: active counters at 50 and 20 percent give 1.5 × 1.2 = 1.8, so 10 damage
                // becomes 18.
                multiplier *= 1f + counter.bonusDamagePercent / 100f;
            }
        }
        // With no active counter the multiplier stays 1 and the amount is unchanged.
        damage.setAmount(damage.getAmount() * multiplier);
    }
}
