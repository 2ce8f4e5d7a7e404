/*
 * Holds one passive's cooldown as a ready-at time, plus the activation that started it, compared
 * by identity.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.server.core.meta.DynamicMetaStore;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cooldown keyed to a single activation: further procs from the activation that started
 * the cooldown always get through.
 */
public final class PassiveCooldown {
    private long readyAtMs = 0;
    private long cooldownMs = 0;

    private @Nullable DynamicMetaStore<Interaction> activation = null;

    /**
     * True when this is another step of the activation that procd last, or when the
     * cooldown has run out and this starts a new one.
     */
    public boolean tryProc(@Nullable DynamicMetaStore<Interaction> hitActivation, long nowMs, long cooldownMs) {
        // Compared by identity, not equals: only the very same meta store object bypasses the
        // cooldown, and a null activation never does. With readyAtMs starting at 0, the first call
        // procs.
        if (hitActivation != null && hitActivation == activation) {
            return true;
        }
        if (nowMs < readyAtMs) {
            return false;
        }
        // A new proc replaces the stored activation. Example: a proc at 1 000 with 5 000 gives 6
        // 000; another activation fails at 3 000 and procs at 6 000.
        this.activation = hitActivation;
        this.cooldownMs = cooldownMs;
        this.readyAtMs = nowMs + cooldownMs;
        return true;
    }

    public long getRemainingMs(long nowMs) {
        return Math.max(0, readyAtMs - nowMs);
    }

    public long getCooldownMs() {
        return cooldownMs;
    }

    public @Nonnull PassiveCooldown copy() {
        PassiveCooldown copy = new PassiveCooldown();
        copy.readyAtMs = this.readyAtMs;
        copy.cooldownMs = this.cooldownMs;
        // The activation is the same reference, so the copy still lets it through.
        copy.activation = this.activation;
        return copy;
    }
}
