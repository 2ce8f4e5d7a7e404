/* Stand-in for the host's ArchetypeChunk: the matching entities a system is handed, by index. */
package com.hypixel.hytale.component;

import java.util.List;

import javax.annotation.Nullable;

public final class ArchetypeChunk<ECS> {
    private final Store<ECS> store;
    private final List<Ref<ECS>> refs;

    ArchetypeChunk(Store<ECS> store, List<Ref<ECS>> refs) {
        this.store = store;
        this.refs = refs;
    }

    public int size() {
        return refs.size();
    }

    public Ref<ECS> getReferenceTo(int index) {
        return refs.get(index);
    }

    @Nullable
    public <T extends Component<ECS>> T getComponent(int index, ComponentType<ECS, T> type) {
        return store.getComponent(refs.get(index), type);
    }

    public Archetype<ECS> getArchetype() {
        return refs.isEmpty() ? Archetype.empty() : store.getArchetype(refs.get(0));
    }
}
