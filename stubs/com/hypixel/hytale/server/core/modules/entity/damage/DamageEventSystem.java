/*
 * Stand-in for the host's DamageEventSystem: an entity event system for Damage invoked on the
 * target; its group (DamageModule's filter or inspect group) places it before or after the health
 * is lowered.
 */
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class DamageEventSystem extends EntityEventSystem<EntityStore, Damage> {
    protected DamageEventSystem() {
        super(Damage.class);
    }
}
