/* Stand-in for the host's ComponentAccessor: what both a Store and a CommandBuffer offer. */
package com.hypixel.hytale.component;

import javax.annotation.Nullable;

public interface ComponentAccessor<ECS> {
    @Nullable
    <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type);

    <T extends Component<ECS>> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component);

    <T extends Component<ECS>> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component);

    <T extends Component<ECS>> T ensureAndGetComponent(Ref<ECS> ref, ComponentType<ECS, T> type);

    void removeComponent(Ref<ECS> ref, ComponentType<ECS, ?> type);

    <R extends Resource<ECS>> R getResource(ResourceType<ECS, R> type);

    ECS getExternalData();

    Archetype<ECS> getArchetype(Ref<ECS> ref);

    Ref<ECS> addEntity(Holder<ECS> holder, AddReason reason);

    void removeEntity(Ref<ECS> ref, RemoveReason reason);

    <E> void invoke(Ref<ECS> ref, E event);
}
