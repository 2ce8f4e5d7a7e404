/* Stand-in for the host's NPCComponent: makes an entity an NPC of one Role. */
package com.hypixel.hytale.server.npc.components;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.role.Role;

import javax.annotation.Nonnull;

public class NPCComponent implements Component<EntityStore>, INonPlayerCharacter {
    private static final ComponentType<EntityStore, NPCComponent> TYPE = ComponentType.create(NPCComponent.class);

    private final Role role;

    public NPCComponent(@Nonnull Role role) {
        this.role = role;
    }

    public static ComponentType<EntityStore, NPCComponent> getComponentType() {
        return TYPE;
    }

    public Role getRole() {
        return role;
    }

    public int getRoleIndex() {
        return role.getIndex();
    }

    @Override
    public NPCComponent clone() {
        return new NPCComponent(role);
    }
}
