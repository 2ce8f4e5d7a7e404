/*
 * Stand-in for the host's EffectControllerComponent: the entity effects active on an entity, by
 * EntityEffect asset index, each with the seconds it has left. Adding an effect that is already
 * active follows the overlap behaviour: OVERWRITE restarts it with the new duration, EXTEND adds
 * the new duration, IGNORE keeps it as it is. TickSystem runs the durations down and removes
 * effects that have run out.
 */
package com.hypixel.hytale.server.core.entity.effect;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.OverlapBehavior;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class EffectControllerComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EffectControllerComponent> TYPE =
            ComponentType.create(EffectControllerComponent.class, EffectControllerComponent::new);

    /** Remaining seconds by effect index. */
    private final Map<Integer, Float> remaining = new LinkedHashMap<>();

    public static ComponentType<EntityStore, EffectControllerComponent> getComponentType() {
        return TYPE;
    }

    /** Registers TickSystem in EntityStore.REGISTRY; the host calls this once at boot. */
    public static void registerSystems() {
        EntityStore.REGISTRY.registerSystem(new TickSystem());
    }

    public boolean hasEffect(int effectIndex) {
        return remaining.containsKey(effectIndex);
    }

    /** Seconds left of the effect, 0 when it is not active. */
    public float getRemainingDuration(int effectIndex) {
        return remaining.getOrDefault(effectIndex, 0.0f);
    }

    /** Adds the effect with its own duration and overlap behaviour. */
    public void addEffect(Ref<EntityStore> ref, EntityEffect effect, ComponentAccessor<EntityStore> accessor) {
        addEffect(ref, effect, effect.getDuration(), effect.getOverlapBehavior(), accessor, null);
    }

    public void addEffect(Ref<EntityStore> ref, EntityEffect effect, float duration, OverlapBehavior overlap,
            ComponentAccessor<EntityStore> accessor) {
        addEffect(ref, effect, duration, overlap, accessor, null);
    }

    /** Adds the effect for duration seconds; source is the entity that caused it, if any. */
    public void addEffect(Ref<EntityStore> ref, EntityEffect effect, float duration, OverlapBehavior overlap,
            ComponentAccessor<EntityStore> accessor, @Nullable Ref<EntityStore> source) {
        int index = EntityEffect.getAssetMap().getIndex(effect.getId());
        if (index == Integer.MIN_VALUE) {
            return;
        }
        Float current = remaining.get(index);
        if (current == null || overlap == OverlapBehavior.OVERWRITE) {
            remaining.put(index, duration);
        } else if (overlap == OverlapBehavior.EXTEND) {
            remaining.put(index, current + duration);
        }
    }

    public void removeEffect(Ref<EntityStore> ref, int effectIndex, ComponentAccessor<EntityStore> accessor) {
        remaining.remove(effectIndex);
    }

    /** Runs every duration down by dt seconds and drops the effects that have run out. */
    public void tick(float dt) {
        remaining.replaceAll((index, seconds) -> seconds - dt);
        remaining.values().removeIf(seconds -> seconds <= 0.0f);
    }

    @Override
    public EffectControllerComponent clone() {
        EffectControllerComponent copy = new EffectControllerComponent();
        copy.remaining.putAll(remaining);
        return copy;
    }

    /** Runs down the effects of every entity with an EffectControllerComponent each tick. */
    public static class TickSystem extends EntityTickingSystem<EntityStore> {
        @Override
        public Query<EntityStore> getQuery() {
            return TYPE;
        }

        @Override
        public void tick(float dt, int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store,
                CommandBuffer<EntityStore> commandBuffer) {
            chunk.getComponent(index, TYPE).tick(dt);
        }
    }
}
