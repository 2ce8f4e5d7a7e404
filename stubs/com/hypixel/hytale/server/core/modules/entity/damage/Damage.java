/*
 * Stand-in for the host's Damage: one hit on an entity, invoked on the target as an event; where it
 * comes from, its cause (by DamageCause index), its amount, whether it was cancelled, and meta
 * objects such as where it hit and the interaction type that dealt it.
 */
package com.hypixel.hytale.server.core.modules.entity.damage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.meta.DynamicMetaStore;
import com.hypixel.hytale.server.core.meta.MetaKey;
import com.hypixel.hytale.server.core.meta.MetaRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nullable;

import org.joml.Vector4d;

public class Damage {
    private static final MetaRegistry<Damage> META_REGISTRY = new MetaRegistry<>();
    /** Where the hit landed. */
    public static final MetaKey<Vector4d> HIT_LOCATION = META_REGISTRY.registerMetaObject(damage -> null);
    /** The interaction type of the interaction that dealt the damage; absent for other damage. */
    public static final MetaKey<InteractionType> INTERACTION_TYPE = META_REGISTRY.registerMetaObject(damage -> null);

    private final Source source;
    private final int damageCauseIndex;
    private float amount;
    private boolean cancelled;
    private final DynamicMetaStore<Damage> metaStore = new DynamicMetaStore<>(this);

    public Damage(Source source, int damageCauseIndex, float amount) {
        this.source = source;
        this.damageCauseIndex = damageCauseIndex;
        this.amount = amount;
    }

    public Damage(Source source, DamageCause cause, float amount) {
        this(source, DamageCause.getAssetMap().getIndex(cause.getId()), amount);
    }

    public Source getSource() {
        return source;
    }

    public int getDamageCauseIndex() {
        return damageCauseIndex;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Nullable
    public <T> T getIfPresentMetaObject(MetaKey<T> key) {
        return metaStore.getIfPresentMetaObject(key);
    }

    public <T> void putMetaObject(MetaKey<T> key, T value) {
        metaStore.putMetaObject(key, value);
    }

    /** Where a damage comes from. */
    public interface Source {
        DamageSourceType getSourceType();
    }

    /** Damage dealt by an entity: a combat hit. */
    public static class EntitySource implements Source {
        private final Ref<EntityStore> ref;

        public EntitySource(Ref<EntityStore> ref) {
            this.ref = ref;
        }

        public Ref<EntityStore> getRef() {
            return ref;
        }

        @Override
        public DamageSourceType getSourceType() {
            return DamageSourceType.Combat;
        }
    }
}
