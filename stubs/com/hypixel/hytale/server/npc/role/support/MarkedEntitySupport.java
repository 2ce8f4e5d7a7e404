/* Stand-in for the host's MarkedEntitySupport: the entities an NPC has marked by slot name, such as its "LockedTarget". */
package com.hypixel.hytale.server.npc.role.support;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class MarkedEntitySupport implements Component<EntityStore> {
    private static final ComponentType<EntityStore, MarkedEntitySupport> TYPE =
            ComponentType.create(MarkedEntitySupport.class, MarkedEntitySupport::new);

    private final Map<String, Ref<EntityStore>> marked = new HashMap<>();

    public static ComponentType<EntityStore, MarkedEntitySupport> getComponentType() {
        return TYPE;
    }

    @Nullable
    public Ref<EntityStore> getMarkedEntityRef(String slot) {
        return marked.get(slot);
    }

    /** Marks the entity in the slot; null clears it. */
    public void setMarkedEntity(String slot, @Nullable Ref<EntityStore> ref) {
        if (ref == null) {
            marked.remove(slot);
        } else {
            marked.put(slot, ref);
        }
    }

    @Override
    public MarkedEntitySupport clone() {
        MarkedEntitySupport copy = new MarkedEntitySupport();
        copy.marked.putAll(marked);
        return copy;
    }
}
