/* Stand-in for the host's EntityGroup: a group entity (such as a flock) with its members and leader. */
package com.hypixel.hytale.server.core.entity.group;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;

public class EntityGroup implements Component<EntityStore> {
    private static final ComponentType<EntityStore, EntityGroup> TYPE =
            ComponentType.create(EntityGroup.class, EntityGroup::new);

    private final List<Ref<EntityStore>> members = new ArrayList<>();
    private Ref<EntityStore> leaderRef;

    public static ComponentType<EntityStore, EntityGroup> getComponentType() {
        return TYPE;
    }

    /** Adds a member; the first member becomes the leader while there is none. */
    public void add(Ref<EntityStore> member) {
        if (!members.contains(member)) {
            members.add(member);
        }
        if (leaderRef == null) {
            leaderRef = member;
        }
    }

    /** Removes a member; a removed leader hands over to the next member, if any. */
    public void remove(Ref<EntityStore> member) {
        members.remove(member);
        if (member.equals(leaderRef)) {
            leaderRef = members.isEmpty() ? null : members.get(0);
        }
    }

    public List<Ref<EntityStore>> getMemberList() {
        return members;
    }

    public Ref<EntityStore> getLeaderRef() {
        return leaderRef;
    }

    @Override
    public EntityGroup clone() {
        EntityGroup copy = new EntityGroup();
        copy.members.addAll(members);
        copy.leaderRef = leaderRef;
        return copy;
    }
}
