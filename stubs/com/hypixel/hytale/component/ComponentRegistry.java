/*
 * Stand-in for the host's component registry of one store kind: hands out component types, and
 * keeps the systems that the host and plugins registered; every store of that kind runs them.
 */
package com.hypixel.hytale.component;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.system.ISystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class ComponentRegistry<ECS> {
    private final List<ISystem<ECS>> systems = new CopyOnWriteArrayList<>();

    public <T extends Component<ECS>> ComponentType<ECS, T> registerComponent(Class<? super T> typeClass, String id,
                                                                            BuilderCodec<T> codec) {
        return new ComponentType<>(id, codec, null);
    }

    public <T extends Component<ECS>> ComponentType<ECS, T> registerComponent(Class<? super T> typeClass, Supplier<T> factory) {
        return new ComponentType<>(typeClass.getSimpleName(), null, factory);
    }

    public void registerSystem(ISystem<ECS> system) {
        systems.add(system);
    }

    public List<ISystem<ECS>> getSystems() {
        return systems;
    }

}
