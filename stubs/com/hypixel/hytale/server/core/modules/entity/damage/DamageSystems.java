/* Stand-in for the host's DamageSystems: deals a damage to an entity at once. */
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public final class DamageSystems {
    private DamageSystems() {
    }

    /**
     * Runs the damage through the target store's damage systems now (filter group, health, inspect
     * group); what those systems queue is applied as each of them finishes.
     */
    public static void executeDamage(Ref<EntityStore> ref, ComponentAccessor<EntityStore> accessor, Damage damage) {
        if (ref.isValid()) ref.getStore().invoke(ref, damage);
    }
}
