/*
 * Runs for each entity that has both an EclipseboundComponent and a Player component. It does
 * cheap bookkeeping on every tick and the rest at most once a second. Each tick first applies any
 * pending held state and reconciles the stored garden ref with its trigger volume. Then, throttled
 * by lastDayNightCheckMs, it drops a garden whose volume has ended and corrects the dagger's day
 * or night state.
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

import javax.annotation.Nonnull;

public class EclipseboundTickSystem extends EntityTickingSystem<EntityStore> {

    private static final long TICK_INTERVAL_MS = 1000L;

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> chunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        EclipseboundComponent eclipsebound =
                chunk.getComponent(index, EclipseboundComponent.TYPE);
        Ref<EntityStore> playerRef = chunk.getReferenceTo(index);
        // Wall-clock time, not world time, drives this throttle.
        long now = System.currentTimeMillis();

        VanishItemStateHandler.applyPendingHeldState(eclipsebound, playerRef, store);
        syncGardenVolume(eclipsebound, playerRef, store, commandBuffer);

        // The pending state and the garden sync sit above this return, so they run every tick.
        // Example: with the last check at 10 000 ms, a tick at 10 400 ms returns here and one at
        // 11 000 ms goes on.
        if (now - eclipsebound.lastDayNightCheckMs < TICK_INTERVAL_MS) {
            return;
        }
        eclipsebound.lastDayNightCheckMs = now;

        // Clear the garden state and buff once the recorded volume is no longer active
        if (eclipsebound.gardenVolumeId != null
                && !MoonlightGardenVolume.isActive(eclipsebound.gardenVolumeId, store)) {
            eclipsebound.gardenVolumeId = null;
            MoonlightGardenVolume.clearBuffIfPresent(playerRef, commandBuffer);
        }

        EclipseboundStateUtil.correctHeldState(playerRef, store);
    }

    private void syncGardenVolume(EclipseboundComponent component,
                                  Ref<EntityStore> playerRef,
                                  Store<EntityStore> store,
                                  CommandBuffer<EntityStore> commandBuffer) {
        // The flag makes this check run only on the component's first tick. After that, only the
        // invalid-ref check below applies.
        if (!component.gardenVolumeValidated) {
            component.gardenVolumeValidated = true;
            if (component.moonlightGardenRef == null) {
                // The persisted ref is gone but a volume may have survived in TriggerVolumeManager
                MoonlightGardenVolume.unregister(playerRef, store);
                MoonlightGardenVolume.clearBuffIfPresent(playerRef, commandBuffer);
            }
        }
        // A ref that existed but no longer points at a live entity is cleared, and the owner's
        // volumes are destroyed. The buff is not removed here; that waits for the throttled
        // isActive check.
        if (component.moonlightGardenRef != null && !component.moonlightGardenRef.isValid()) {
            component.moonlightGardenRef = null;
            MoonlightGardenVolume.unregister(playerRef, store);
        }
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        return Query.and(EclipseboundComponent.TYPE, Player.getComponentType());
    }
}
