/*
 * Stand-in for the host's component registry of one store kind: the component types and systems
 * that the host and plugins registered; every store of that kind runs them.
 */
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.system.ISystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class ComponentRegistry<ECS> {
    private final List<ComponentType<ECS, ?>> componentTypes = new CopyOnWriteArrayList<>();
    private final List<ISystem<ECS>> systems = new CopyOnWriteArrayList<>();

    public <T extends Component<ECS>> ComponentType<ECS, T> registerComponent(Class<? super T> typeClass, String id,
                                                                            BuilderCodec<T> codec) {
        ComponentType<ECS, T> type = new ComponentType<>(typeClass, id, codec, null);
        componentTypes.add(type);
        return type;
    }

    public <T extends Component<ECS>> ComponentType<ECS, T> registerComponent(Class<? super T> typeClass, Supplier<T> factory) {
        ComponentType<ECS, T> type = new ComponentType<>(typeClass, typeClass.getSimpleName(), null, factory);
        componentTypes.add(type);
        return type;
    }

    public void registerSystem(ISystem<ECS> system) {
        systems.add(system);
    }

    public List<ISystem<ECS>> getSystems() {
        return systems;
    }

    public List<ComponentType<ECS, ?>> getComponentTypes() {
        return componentTypes;
    }
}
