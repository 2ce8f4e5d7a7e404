/* Stand-in for the host's AttitudeView: how an NPC feels about another entity, from its role's attitude. */
package com.hypixel.hytale.server.npc.blackboard.view.attitude;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.role.Role;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AttitudeView {
    /** The attitude of the NPC {@code selfRef}, of role {@code roleIndex}, towards {@code targetRef}; null for an unknown role. */
    @Nullable
    public Attitude getAttitude(@Nonnull Ref<EntityStore> selfRef, int roleIndex, @Nonnull Ref<EntityStore> targetRef,
            @Nonnull ComponentAccessor<EntityStore> accessor) {
        Role role = NPCPlugin.get().getRole(roleIndex);
        return role == null ? null : role.getDefaultAttitude();
    }
}
