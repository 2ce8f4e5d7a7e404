/*
 * Holds an entity's named hit counters in a map and creates each counter the first time its key is
 * asked for. HitStackEffectInteraction writes the hits, the time of the last hit and the applied
 * bonus into a counter. HitStackBonusDamageSystem reads all counters to scale damage. The
 * component type is a static that stays null until setComponentType is called, so it must be set
 * before getComponentType is used. clone makes a deep copy.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Tracks how many hits recently landed on this entity, per mechanic. Stored on
 * the target and written by HitStackEffectInteraction.
 */
public class HitStackComponent implements Component<EntityStore> {

    private static ComponentType<EntityStore, HitStackComponent> COMPONENT_TYPE;

    /**
     * Per-mechanic hit count. The bonus is captured when the effect is
     * applied.
     */
    public static final class Counter {
        public int hits;
        /**
         * Wall-clock milliseconds of the last hit that was counted, compared against the hit
         * window.
         */
        public long lastHitMs;
        // the entity effect index of the bonus, or Integer.MIN_VALUE if the
        // effect has never been applied
        public int effectIndex = Integer.MIN_VALUE;
        // the extra damage percent of the bonus while the effect lasts
        public float bonusDamagePercent;
    }

    /**
     * A plain HashMap. Counters are never removed, so there is one entry per distinct key ever
     * used.
     */
    private final Map<String, Counter> counters = new HashMap<>();

    @Nonnull
    public Counter getCounter(@Nonnull String key) {
        // A zeroed counter is created and stored on first use, so callers can always mutate the
        // result, and the changes stay in the map.
        return counters.computeIfAbsent(key, k -> new Counter());
    }

    @Nonnull
    public Collection<Counter> getCounters() {
        // Returns a live view, so counters added later also appear in it.
        return counters.values();
    }

    public static ComponentType<EntityStore, HitStackComponent> getComponentType() {
        return COMPONENT_TYPE;
    }

    public static void setComponentType(ComponentType<EntityStore, HitStackComponent> type) {
        COMPONENT_TYPE = type;
    }

    @Override
    public Component<EntityStore> clone() {
        // Each counter is copied field by field, so changes to the clone's counters never reach
        // the original.
        HitStackComponent copy = new HitStackComponent();
        for (Map.Entry<String, Counter> entry : counters.entrySet()) {
            Counter source = entry.getValue();
            Counter counter = new Counter();
            counter.hits = source.hits;
            counter.lastHitMs = source.lastHitMs;
            counter.effectIndex = source.effectIndex;
            counter.bonusDamagePercent = source.bonusDamagePercent;
            copy.counters.put(entry.getKey(), counter);
        }
        return copy;
    }
}
