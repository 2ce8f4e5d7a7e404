/*
 * Decides whether a scanned entity is an NPC attacking the scanning NPC's flock leader.
 * matchesEntity first resolves the leader through getFlockLeader, which follows flock membership,
 * then the flock's EntityGroup, then its leader ref. It then requires the target to be an NPC
 * whose LockedTarget mark points at that leader and whose attitude view rates the leader as
 * hostile. No state is kept between calls, and each step rejects early when a component is
 * missing.
 */
package fendarix.wonderweapon.weapon.longsword.soulblight;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;
import com.hypixel.hytale.server.core.entity.group.EntityGroup;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.flock.FlockMembership;
import com.hypixel.hytale.server.npc.blackboard.Blackboard;
import com.hypixel.hytale.server.npc.blackboard.view.attitude.AttitudeView;
import com.hypixel.hytale.server.npc.components.NPCComponent;
import com.hypixel.hytale.server.npc.corecomponents.EntityFilterBase;
import com.hypixel.hytale.server.npc.instructions.ExecutionSupport;
import com.hypixel.hytale.server.npc.role.support.MarkedEntitySupport;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * True when the scanned entity is an NPC that is hostile towards and locked onto this NPC's flock
 * leader.
 */
public class EntityFilterTargetsFlockLeader extends EntityFilterBase {

    /**
     * Estimated cost of using this filter, returned by {@link #cost()}.
     */
    public static final int COST = 300;

    @Override
    public boolean matchesEntity(@Nonnull Ref<EntityStore> selfRef, @Nonnull Ref<EntityStore> targetRef,
            @Nonnull ExecutionSupport executionSupport, @Nonnull Store<EntityStore> store) {
        Ref<EntityStore> leaderRef = getFlockLeader(selfRef, store);
        // With no leader there is nothing to defend, so nothing matches; the leader itself is also
        // never matched as its own attacker.
        if (leaderRef == null || leaderRef.equals(targetRef)) {
            return false;
        }

        NPCComponent targetNPC = store.getComponent(targetRef, NPCComponent.getComponentType());
        MarkedEntitySupport targetMarks = store.getComponent(targetRef, MarkedEntitySupport.getComponentType());
        // Entities without an NPC component or marked-entity support have no role index or locked
        // target to test, so they never match.
        if (targetNPC == null || targetMarks == null) {
            return false;
        }

        // The target must be explicitly locked onto the leader...
        if (!leaderRef.equals(targetMarks.getMarkedEntityRef("LockedTarget"))) {
            return false;
        }

        // ...and be hostile towards it.
        AttitudeView attitudeView =
                store.getResource(Blackboard.getResourceType()).getView(AttitudeView.class, targetRef, store);
        // The attitude is read from the target's side, with the target's role index, so it is the
        // target's hostility towards the leader that counts, not the reverse.
        return attitudeView.getAttitude(targetRef, targetNPC.getRoleIndex(), leaderRef, store) == Attitude.HOSTILE;
    }

    @Override
    public int cost() {
        return COST;
    }

    /**
     * Returns null when self has no flock, the flock ref is stale, the flock has no EntityGroup,
     * the leader ref is gone, or self is the leader, so a leader never matches on its own behalf.
     */
    @Nullable
    private static Ref<EntityStore> getFlockLeader(@Nonnull Ref<EntityStore> selfRef,
            @Nonnull Store<EntityStore> store) {
        FlockMembership flockMembership = store.getComponent(selfRef, FlockMembership.getComponentType());
        if (flockMembership == null) {
            return null;
        }
        Ref<EntityStore> flockRef = flockMembership.getFlockRef();
        // isValid rejects a flock entity that has been removed while the membership still refers
        // to it.
        if (flockRef == null || !flockRef.isValid()) {
            return null;
        }
        EntityGroup entityGroupComponent = store.getComponent(flockRef, EntityGroup.getComponentType());
        if (entityGroupComponent == null) {
            return null;
        }
        Ref<EntityStore> leaderRef = entityGroupComponent.getLeaderRef();
        if (leaderRef == null || !leaderRef.isValid() || leaderRef.equals(selfRef)) {
            return null;
        }
        return leaderRef;
    }
}
