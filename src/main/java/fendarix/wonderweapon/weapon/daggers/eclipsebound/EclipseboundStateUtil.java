/*
 * Decides which of four states the held Eclipsebound dagger should be in, and switches it when it
 * has drifted. The form, Night or Day, comes from the current state id, and whether that form is
 * powered comes from the world's daytime flag. correctHeldState combines the two and calls
 * StateChangeUtil only on a mismatch. EclipseboundTickSystem calls it at most once a second.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.inventory.InventoryComponent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import fendarix.wonderweapon.shared.StateChangeUtil;
import fendarix.wonderweapon.shared.TimeUtil;

public final class EclipseboundStateUtil {
    public static final String ITEM_ID = "Fendarix_Weapon_Eclipsebound_Dagger";

    private EclipseboundStateUtil() {
    }

    public static boolean isEclipsebound(@Nullable ItemStack item) {
        // Matches by substring, so any item id that contains ITEM_ID counts, not just an exact
        // match. Null and empty stacks never count.
        return item != null && !item.isEmpty() && item.getItemId().contains(ITEM_ID);
    }

    public static @Nullable ItemStack getHeldEclipsebound(@Nonnull ComponentAccessor<EntityStore> accessor,
                                                          @Nonnull Ref<EntityStore> ref) {
        ItemStack held = InventoryComponent.getItemInHand(accessor, ref);
        return isEclipsebound(held) ? held : null;
    }

    @Nonnull
    public static String resolveState(boolean nightForm, boolean isDayTime) {
        if (nightForm) {
            // Each form is powered in its own half of the day: night form at night gives
            // Night_Power, and day form by day gives Day_Power.
            return isDayTime ? "Night_Default" : "Night_Power";
        }
        return isDayTime ? "Day_Power" : "Day_Default";
    }

    public static @Nullable Boolean isNightForm(@Nonnull String stateId) {
        // Night is tested first, so an id that contains both words counts as night form. Null
        // means neither form, and correctHeldState then leaves the item alone.
        if (stateId.contains("Night")) {
            return Boolean.TRUE;
        }
        if (stateId.contains("Day")) {
            return Boolean.FALSE;
        }
        return null;
    }

    public static void correctHeldState(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store) {
        if (EclipseboundComponent.isVanished(store, ref)) {
            return;
        }
        ItemStack held = getHeldEclipsebound(store, ref);
        if (held == null) {
            return;
        }

        String stateId = held.getItem().getStateForItem(held.getItemId());
        if (stateId == null) {
            return;
        }

        Boolean nightForm = isNightForm(stateId);
        if (nightForm == null) {
            return;
        }

        String targetState = resolveState(nightForm, TimeUtil.isDayTime(store));
        // Uses contains rather than equals, so any state id that embeds the target name is treated
        // as already correct and is not switched again.
        if (!stateId.contains(targetState)) {
            StateChangeUtil.switchHeldState(ref, store, held, targetState);
        }
    }
}
