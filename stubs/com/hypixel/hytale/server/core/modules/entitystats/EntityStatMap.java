/*
 * Stand-in for the host's EntityStatMap: an entity's stats (health, stamina) by stat index, each
 * with a value kept between 0 and its maximum. A new map starts full: 100 health, 10 stamina.
 */
package com.hypixel.hytale.server.core.modules.entitystats;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.modules.entitystats.asset.DefaultEntityStatTypes;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class EntityStatMap implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EntityStatMap> TYPE =
            ComponentType.create(EntityStatMap.class, EntityStatMap::new);

    private final float[] values = new float[DefaultEntityStatTypes.COUNT];
    private final float[] maxValues = new float[DefaultEntityStatTypes.COUNT];

    public EntityStatMap() {
        setMaxValue(DefaultEntityStatTypes.getHealth(), 100.0f);
        setMaxValue(DefaultEntityStatTypes.getStamina(), 10.0f);
        setStatValue(DefaultEntityStatTypes.getHealth(), 100.0f);
        setStatValue(DefaultEntityStatTypes.getStamina(), 10.0f);
    }

    public static ComponentType<EntityStore, EntityStatMap> getComponentType() {
        return TYPE;
    }

    public float getStatValue(int index) {
        return values[index];
    }

    public float getMaxValue(int index) {
        return maxValues[index];
    }

    /** Sets the maximum; the value is lowered to it when above. */
    public void setMaxValue(int index, float max) {
        maxValues[index] = max;
        values[index] = Math.min(values[index], max);
    }

    /** Sets the value, clamped to 0..max, and returns it. */
    public float setStatValue(int index, float value) {
        values[index] = Math.max(0.0f, Math.min(value, maxValues[index]));
        return values[index];
    }

    public float addStatValue(int index, float amount) {
        return setStatValue(index, values[index] + amount);
    }

    public float subtractStatValue(int index, float amount) {
        return setStatValue(index, values[index] - amount);
    }

    @Override
    public EntityStatMap clone() {
        EntityStatMap copy = new EntityStatMap();
        System.arraycopy(values, 0, copy.values, 0, values.length);
        System.arraycopy(maxValues, 0, copy.maxValues, 0, maxValues.length);
        return copy;
    }
}
