/*
 * Stand-in for the host's Store: the entities of one world (or one chunk store) and their
 * components, the per-store resources, and the systems of its registry, which it runs: holder
 * systems as entities are added, ticking systems on tick(), event systems on invoke().
 */
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.HolderSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class Store<ECS> implements ComponentAccessor<ECS> {
    private final ComponentRegistry<ECS> registry;
    private final ECS externalData;
    private final List<Ref<ECS>> refs = new ArrayList<>();
    private final List<Holder<ECS>> entities = new ArrayList<>();
    private final Map<ResourceType<ECS, ?>, Resource<ECS>> resources = new HashMap<>();

    public Store(ComponentRegistry<ECS> registry, ECS externalData) {
        this.registry = registry;
        this.externalData = externalData;
    }

    /** Reserves a ref that becomes valid when {@link #addEntity(Ref, Holder, AddReason)} fills it. */
    Ref<ECS> reserve() {
        Ref<ECS> ref = new Ref<>(this, refs.size());
        refs.add(ref);
        entities.add(null);
        return ref;
    }

    @Override
    public Ref<ECS> addEntity(Holder<ECS> holder, AddReason reason) {
        return addEntity(reserve(), holder, reason);
    }

    Ref<ECS> addEntity(Ref<ECS> ref, Holder<ECS> holder, AddReason reason) {
        for (ISystem<ECS> system : registry.getSystems()) {
            if (system instanceof HolderSystem<ECS> holderSystem && system.getQuery().test(holder.getArchetype())) {
                holderSystem.onEntityAdd(holder, reason, this);
            }
        }
        entities.set(ref.getIndex(), holder);
        ref.setValid(true);
        return ref;
    }

    @Override
    public void removeEntity(Ref<ECS> ref, RemoveReason reason) {
        Holder<ECS> holder = holder(ref);
        if (holder == null) return;
        ref.setValid(false);
        entities.set(ref.getIndex(), null);
        for (ISystem<ECS> system : registry.getSystems()) {
            if (system instanceof HolderSystem<ECS> holderSystem && system.getQuery().test(holder.getArchetype())) {
                holderSystem.onEntityRemoved(holder, reason, this);
            }
        }
    }

    /** Every entity currently in the store. */
    public List<Ref<ECS>> getRefs() {
        List<Ref<ECS>> valid = new ArrayList<>();
        for (Ref<ECS> ref : refs) {
            if (ref.isValid()) valid.add(ref);
        }
        return valid;
    }

    @Nullable
    private Holder<ECS> holder(Ref<ECS> ref) {
        if (ref.getStore() != this || !ref.isValid()) return null;
        return entities.get(ref.getIndex());
    }

    private Holder<ECS> requireHolder(Ref<ECS> ref) {
        Holder<ECS> holder = holder(ref);
        if (holder == null) throw new IllegalStateException("Invalid entity reference " + ref);
        return holder;
    }

    @Nullable
    @Override
    public <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Holder<ECS> holder = holder(ref);
        return holder == null ? null : holder.getComponent(type);
    }

    @Override
    public <T extends Component<ECS>> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        requireHolder(ref).putComponent(type, component);
    }

    @Override
    public <T extends Component<ECS>> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        requireHolder(ref).addComponent(type, component);
    }

    @Override
    public <T extends Component<ECS>> T ensureAndGetComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return requireHolder(ref).ensureAndGetComponent(type);
    }

    @Override
    public void removeComponent(Ref<ECS> ref, ComponentType<ECS, ?> type) {
        requireHolder(ref).removeComponent(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <R extends Resource<ECS>> R getResource(ResourceType<ECS, R> type) {
        return (R) resources.computeIfAbsent(type, t -> t.create(this));
    }

    @Override
    public ECS getExternalData() {
        return externalData;
    }

    @Override
    public Archetype<ECS> getArchetype(Ref<ECS> ref) {
        Holder<ECS> holder = holder(ref);
        return holder == null ? Archetype.empty() : holder.getArchetype();
    }

    /** Runs every ticking system of the registry over the entities it matches, in registration order. */
    public void tick(float dt) {
        for (ISystem<ECS> system : registry.getSystems()) {
            if (!(system instanceof EntityTickingSystem<ECS> ticking)) continue;
            List<Ref<ECS>> matching = matching(system);
            if (matching.isEmpty()) continue;
            ArchetypeChunk<ECS> chunk = new ArchetypeChunk<>(this, matching);
            CommandBuffer<ECS> commandBuffer = new CommandBuffer<>(this);
            for (int i = 0; i < matching.size(); i++) {
                if (matching.get(i).isValid()) {
                    ticking.tick(dt, i, chunk, this, commandBuffer);
                }
            }
            commandBuffer.flush();
        }
    }

    private List<Ref<ECS>> matching(ISystem<ECS> system) {
        List<Ref<ECS>> matching = new ArrayList<>();
        for (Ref<ECS> ref : getRefs()) {
            if (system.getQuery().test(getArchetype(ref))) matching.add(ref);
        }
        return matching;
    }

    /**
     * Runs the event systems handling this event's class on the entity, group by group (lower
     * order first, no group counting as 0), each with its own command buffer flushed after it.
     */
    @Override
    public <E> void invoke(Ref<ECS> ref, E event) {
        List<EntityEventSystem<ECS, ?>> handlers = new ArrayList<>();
        for (ISystem<ECS> system : registry.getSystems()) {
            if (system instanceof EntityEventSystem<ECS, ?> eventSystem
                    && eventSystem.getEventType().isInstance(event)) {
                handlers.add(eventSystem);
            }
        }
        handlers.sort(Comparator.comparingInt(s -> s.getGroup() == null ? 0 : s.getGroup().getOrder()));
        ArchetypeChunk<ECS> chunk = new ArchetypeChunk<>(this, List.of(ref));
        for (EntityEventSystem<ECS, ?> handler : handlers) {
            if (!ref.isValid() || !handler.getQuery().test(getArchetype(ref))) continue;
            CommandBuffer<ECS> commandBuffer = new CommandBuffer<>(this);
            handle(handler, chunk, commandBuffer, event);
            commandBuffer.flush();
        }
    }

    @SuppressWarnings("unchecked")
    private <E> void handle(EntityEventSystem<ECS, E> handler, ArchetypeChunk<ECS> chunk, CommandBuffer<ECS> commandBuffer,
                            Object event) {
        handler.handle(0, chunk, this, commandBuffer, (E) event);
    }
}
