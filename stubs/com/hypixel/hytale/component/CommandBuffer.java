/*
 * Stand-in for the host's CommandBuffer: reads go straight to the store; changes, queued tasks and
 * invoked events wait until the buffer is flushed after the system or interaction that used it.
 */
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

public class CommandBuffer<ECS> implements ComponentAccessor<ECS> {
    private final Store<ECS> store;
    private final List<Consumer<Store<ECS>>> queue = new ArrayList<>();

    public CommandBuffer(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return store;
    }

    @Override
    public ECS getExternalData() {
        return store.getExternalData();
    }

    @Nullable
    @Override
    public <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return store.getComponent(ref, type);
    }

    @Override
    public <T extends Component<ECS>> T ensureAndGetComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return store.ensureAndGetComponent(ref, type);
    }

    @Override
    public <R extends Resource<ECS>> R getResource(ResourceType<ECS, R> type) {
        return store.getResource(type);
    }

    @Override
    public Archetype<ECS> getArchetype(Ref<ECS> ref) {
        return store.getArchetype(ref);
    }

    @Override
    public <T extends Component<ECS>> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        queue.add(s -> {
            if (ref.isValid()) s.putComponent(ref, type, component);
        });
    }

    @Override
    public <T extends Component<ECS>> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        queue.add(s -> {
            if (ref.isValid()) s.addComponent(ref, type, component);
        });
    }

    @Override
    public void removeComponent(Ref<ECS> ref, ComponentType<ECS, ?> type) {
        queue.add(s -> {
            if (ref.isValid()) s.removeComponent(ref, type);
        });
    }

    @Override
    public Ref<ECS> addEntity(Holder<ECS> holder, AddReason reason) {
        Ref<ECS> ref = store.reserve();
        queue.add(s -> s.addEntity(ref, holder, reason));
        return ref;
    }

    @Override
    public void removeEntity(Ref<ECS> ref, RemoveReason reason) {
        queue.add(s -> s.removeEntity(ref, reason));
    }

    @Override
    public <E> void invoke(Ref<ECS> ref, E event) {
        queue.add(s -> {
            if (ref.isValid()) s.invoke(ref, event);
        });
    }

    public void run(Consumer<Store<ECS>> task) {
        queue.add(task);
    }

    /** Applies everything queued, in order, including what the applied tasks queue meanwhile. */
    public void flush() {
        for (int i = 0; i < queue.size(); i++) {
            queue.get(i).accept(store);
        }
        queue.clear();
    }
}
