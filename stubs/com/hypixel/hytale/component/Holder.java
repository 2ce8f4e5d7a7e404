/* Stand-in for the host's Holder: an entity's components outside of (or before entering) a Store. */
package com.hypixel.hytale.component;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Holder<ECS> {
    private final Map<ComponentType<ECS, ?>, Component<ECS>> components = new LinkedHashMap<>();

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Component<ECS>> T getComponent(ComponentType<ECS, T> type) {
        return (T) components.get(type);
    }

    public <T extends Component<ECS>> void putComponent(ComponentType<ECS, T> type, T component) {
        components.put(type, component);
    }

    public <T extends Component<ECS>> void addComponent(ComponentType<ECS, T> type, T component) {
        if (components.containsKey(type)) {
            throw new IllegalStateException("Entity already has " + type);
        }
        components.put(type, component);
    }

    public <T extends Component<ECS>> T ensureAndGetComponent(ComponentType<ECS, T> type) {
        T existing = getComponent(type);
        if (existing == null) {
            existing = type.create();
            if (existing == null) {
                throw new IllegalStateException("No factory for " + type);
            }
            components.put(type, existing);
        }
        return existing;
    }

    public void removeComponent(ComponentType<ECS, ?> type) {
        components.remove(type);
    }

    public Archetype<ECS> getArchetype() {
        return new Archetype<>(new java.util.HashSet<>(components.keySet()));
    }

    Map<ComponentType<ECS, ?>, Component<ECS>> components() {
        return components;
    }
}
