/*
 * Runs for each entity that has both an EclipseboundComponent and a Player component, and watches
 * what the player holds. When the held item changes to an Eclipsebound dagger (picked into the
 * active slot, or the active slot moved onto one), the dagger's day or night state is corrected at
 * once instead of waiting for EclipseboundTickSystem's once-a-second check.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nonnull;

public class EclipseboundEquipSystem extends EntityTickingSystem<EntityStore> {

    /** Players who held a dagger on their last tick. */
    private final Set<Ref<EntityStore>> holdingDagger = Collections.newSetFromMap(new WeakHashMap<>());

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> chunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        Ref<EntityStore> playerRef = chunk.getReferenceTo(index);
        if (EclipseboundStateUtil.getHeldEclipsebound(store, playerRef) == null) {
            holdingDagger.remove(playerRef);
            return;
        }
        // Only a newly taken dagger is corrected here; a state switch of the dagger already in
        // hand does not count as a new equip.
        if (holdingDagger.add(playerRef)) {
            EclipseboundStateUtil.correctHeldState(playerRef, store);
        }
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(EclipseboundComponent.TYPE, Player.getComponentType());
    }
}
