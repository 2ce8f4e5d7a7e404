/*
 * Maps Heartroot slow-stack counts 1 to 5 onto the effect assets named with a numeric suffix, and
 * swaps them so a target carries the tier for its current count. resolve looks the five asset
 * indexes up once and caches them in a shared static array. swap removes the old tier's effect and
 * adds the new one; both the on-hit interaction and the decay system call it whenever the stack
 * count changes.
 */
package fendarix.wonderweapon.weapon.daggers.heartroot;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.OverlapBehavior;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import fendarix.wonderweapon.shared.AssetIndexUtil;

/**
 * Swaps the {@code FendaRix_Heartroot_Slow_N} EntityEffects (N=1..5) so only the
 * tier matching the current stack count runs. Callers go through
 * {@link #swap} so the victim ends up with exactly one {@code Slow_N}.
 * <p>
 * This class only knows which asset index goes with which stack count.
 */
public final class HeartrootSlowEffects {
    public static final int MAX_STACKS = 5;

    private static final String SLOW_EFFECT_ID_PREFIX = "FendaRix_Heartroot_Slow_";
    // 1-indexed so [stack] maps directly to the effect with that stack number.
    private static final int[] slowEffectIndexes = new int[MAX_STACKS + 1];
    /**
     * Set only after all five lookups succeed, so missing assets are looked up again on every
     * later call.
     */
    private static boolean resolved = false;

    private HeartrootSlowEffects() {
    }

    /**
     * Synchronized because the index array and flag are shared static state; returns false while
     * any tier is missing.
     */
    public static synchronized boolean resolve() {
        if (resolved)
            return true;
        boolean allFound = true;
        for (int stack = 1; stack <= MAX_STACKS; stack++) {
            int index = AssetIndexUtil.resolveEffectIndex(SLOW_EFFECT_ID_PREFIX + stack);
            // Integer.MIN_VALUE marks a tier whose effect could not be found.
            if (index == Integer.MIN_VALUE) {
                allFound = false;
            }
            // Found indexes are stored even when another tier failed, though callers gate on the
            // return value.
            slowEffectIndexes[stack] = index;
        }
        resolved = allFound;
        return allFound;
    }

    /**
     * Swaps Slow_N: removes the previous tier's effect (if any) and adds the new
     * tier's with a safety duration so it expires on its own. Stack counts
     * outside [1, MAX_STACKS] are skipped, so a next stack of 0 only removes the
     * previous effect.
     *
     * @param previousStack stack count to remove (0 for none).
     * @param nextStack     stack count to apply (0 for remove-only).
     * @param decaySeconds  configured per-stack decay (sets effect duration).
     */
    public static void swap(@Nonnull Ref<EntityStore> targetRef,
            @Nonnull EffectControllerComponent effectController,
            @Nonnull ComponentAccessor<EntityStore> accessor,
            int previousStack, int nextStack, float decaySeconds) {
        if (previousStack >= 1 && previousStack <= MAX_STACKS) {
            int previousIndex = slowEffectIndexes[previousStack];
            // The hasEffect check means a tier that already expired on its own is not removed
            // twice.
            if (previousIndex != Integer.MIN_VALUE && effectController.hasEffect(previousIndex)) {
                effectController.removeEffect(targetRef, previousIndex, accessor);
            }
        }
        if (nextStack >= 1 && nextStack <= MAX_STACKS) {
            int nextIndex = slowEffectIndexes[nextStack];
            // A missing next tier returns after the previous one was removed, leaving the target
            // with no slow effect.
            if (nextIndex == Integer.MIN_VALUE)
                return;
            EntityEffect effect = EntityEffect.getAssetMap().getAsset(nextIndex);
            if (effect != null) {
                // Safety duration: 6x the per-stack decay timer.
                float safetyDuration = decaySeconds * 6f;
                // OVERWRITE replaces any existing instance of the same effect rather than stacking
                // a second one.
                effectController.addEffect(targetRef, effect, safetyDuration, OverlapBehavior.OVERWRITE,
                        accessor);
            }
        }
    }
}
