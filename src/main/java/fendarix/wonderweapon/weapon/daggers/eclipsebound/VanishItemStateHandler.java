/*
 * Tracks the Eclipsebound Vanish ability on the player's EclipseboundComponent and switches the
 * held dagger's item state to match. The two Vanish callbacks only set flags and queue a target
 * state in pendingHeldState; applyPendingHeldState later consumes that queued value and performs
 * the actual switch. The start and end callbacks both overwrite the same field, so if both run
 * before it is applied, only the later one takes effect.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.integrations.ZephyrIntegration;
import fendarix.wonderweapon.shared.StateChangeUtil;
import fendarix.wonderweapon.shared.TimeUtil;

/**
 * Handles Vanish start/end for Eclipsebound by setting isVanished on the
 * {@link EclipseboundComponent} and queuing the held item state to switch to.
 */
public final class VanishItemStateHandler {
    /**
     * Item state queued when Vanish starts; it is compared by string equality against the held
     * item's current state.
     */
    private static final String VANISHED_STATE = "Vanished";

    private VanishItemStateHandler() {
    }

    /**
     * Called when Vanish activates: set isVanished and flag a deferred
     * held-state switch so the held item reflects the vanished state.
     */
    public static void onVanishStart(@Nonnull Ref<EntityStore> playerRef) {
        // An invalid ref or a player without the component makes the callback a silent no-op, so
        // no flag or state is queued.
        if (!playerRef.isValid())
            return;
        Store<EntityStore> store = playerRef.getStore();
        EclipseboundComponent eclipsebound = store.getComponent(playerRef, EclipseboundComponent.TYPE);
        if (eclipsebound == null)
            return;

        eclipsebound.isVanished = true;
        // Only queued here; the held item does not change until applyPendingHeldState runs.
        eclipsebound.pendingHeldState = VANISHED_STATE;
    }

    /**
     * Called when Vanish ends: clear isVanished, record the remaining Vanish
     * cooldown, and flag a deferred held-state switch back to the Day/Night state.
     */
    public static void onVanishEnd(@Nonnull Ref<EntityStore> playerRef) {
        if (!playerRef.isValid())
            return;
        Store<EntityStore> store = playerRef.getStore();
        EclipseboundComponent eclipsebound = store.getComponent(playerRef, EclipseboundComponent.TYPE);
        if (eclipsebound == null)
            return;

        eclipsebound.isVanished = false;
        // The cooldown total is captured once, at the moment Vanish ends, from the integration's
        // remaining time.
        eclipsebound.vanishCooldownTotalMs = ZephyrIntegration.get().getVanishCooldownRemainingMs(store, playerRef);
        // The return state is resolved from the first argument passed as true and the current
        // day/night check, not from whatever state was held before Vanish.
        eclipsebound.pendingHeldState = EclipseboundStateUtil.resolveState(true, TimeUtil.isDayTime(store));
    }

    /** Applies and clears the deferred held state, if one is pending. */
    public static void applyPendingHeldState(@Nonnull EclipseboundComponent eclipsebound,
            @Nonnull Ref<EntityStore> playerRef,
            @Nonnull Store<EntityStore> store) {
        String targetState = eclipsebound.pendingHeldState;
        if (targetState == null)
            return;
        // Cleared before the switch, so the request is used once even when the switch returns
        // early because no Eclipsebound is held.
        eclipsebound.pendingHeldState = null;
        switchHeldDaggerState(playerRef, store, targetState);
    }

    private static void switchHeldDaggerState(Ref<EntityStore> playerRef, Store<EntityStore> store,
            String targetState) {
        ItemStack heldItem = EclipseboundStateUtil.getHeldEclipsebound(store, playerRef);
        if (heldItem == null)
            return;

        String currentState = heldItem.getItem().getStateForItem(heldItem.getItemId());
        // A null current state does not match, so the switch still runs; an identical state skips
        // a redundant change.
        if (currentState != null && currentState.equals(targetState))
            return;

        StateChangeUtil.switchHeldState(playerRef, store, heldItem, targetState);
    }
}
