/*
 * Stand-in for the host's ImpactModifiers: damage modifiers snapshotted for a cast, kept in the
 * interaction context's meta store under CAST_SNAPSHOT; the damage the cast's interactions deal is
 * multiplied by every multiplier, then raised by every flat bonus.
 */
package com.hypixel.hytale.server.core.modules.projectile.component;

import com.hypixel.hytale.server.core.meta.MetaKey;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;

import java.util.Map;

import javax.annotation.Nullable;

public class ImpactModifiers {
    public static final MetaKey<ImpactModifiers> CAST_SNAPSHOT = Interaction.CONTEXT_META_REGISTRY.registerMetaObject(context -> null);

    private final Map<String, Float> multipliers;
    private final Map<String, Float> flatBonuses;

    public ImpactModifiers(@Nullable Map<String, Float> multipliers, @Nullable Map<String, Float> flatBonuses) {
        this.multipliers = multipliers == null ? Map.of() : Map.copyOf(multipliers);
        this.flatBonuses = flatBonuses == null ? Map.of() : Map.copyOf(flatBonuses);
    }

    /** The damage with these modifiers applied. */
    public float apply(float damage) {
        for (float multiplier : multipliers.values()) damage *= multiplier;
        for (float bonus : flatBonuses.values()) damage += bonus;
        return damage;
    }
}
