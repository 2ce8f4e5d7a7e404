/*
 * Stand-in for Zephyr's ZephyrAPI: players' vanish and its cooldown. vanish hides a player for a
 * while and fires VanishStartEvent; when the time is up (checked each tick by the Zephyr plugin's
 * system) the cooldown starts and VanishEndEvent fires. Times are wall-clock milliseconds.
 */
package org.narwhals.plugin.api;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.narwhals.plugin.api.events.vanish.VanishEndEvent;
import org.narwhals.plugin.api.events.vanish.VanishStartEvent;

public final class ZephyrAPI {
    private static final ZephyrAPI INSTANCE = new ZephyrAPI();

    private record Vanish(long endsAtMs, long cooldownMs) {}

    private final Map<Ref<EntityStore>, Vanish> vanished = new ConcurrentHashMap<>();
    private final Map<Ref<EntityStore>, Long> cooldownEndsAtMs = new ConcurrentHashMap<>();

    private ZephyrAPI() {}

    public static ZephyrAPI get() {
        return INSTANCE;
    }

    /**
     * Vanishes the player for {@code durationMs}, then puts vanish on cooldown for {@code cooldownMs}.
     * False, and nothing happens, while the player is vanished or on cooldown.
     */
    public boolean vanish(@Nonnull Ref<EntityStore> ref, long durationMs, long cooldownMs) {
        if (isVanished(ref) || getVanishCooldownRemainingMs(ref.getStore(), ref) > 0L) {
            return false;
        }
        vanished.put(ref, new Vanish(System.currentTimeMillis() + durationMs, cooldownMs));
        EventRegistry.dispatch(new VanishStartEvent(ref));
        return true;
    }

    public boolean isVanished(@Nonnull Ref<EntityStore> ref) {
        return vanished.containsKey(ref);
    }

    /** Ends the player's vanish once its time is up: starts the cooldown, then fires VanishEndEvent. */
    public void tick(@Nonnull Ref<EntityStore> ref) {
        Vanish vanish = vanished.get(ref);
        if (vanish == null || System.currentTimeMillis() < vanish.endsAtMs()) {
            return;
        }
        vanished.remove(ref);
        cooldownEndsAtMs.put(ref, System.currentTimeMillis() + vanish.cooldownMs());
        EventRegistry.dispatch(new VanishEndEvent(ref));
    }

    public boolean isVanishOnCooldown(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        return getVanishCooldownRemainingMs(store, ref) > 0L;
    }

    public long getVanishCooldownRemainingMs(@Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref) {
        Long endsAt = cooldownEndsAtMs.get(ref);
        return endsAt == null ? 0L : Math.max(0L, endsAt - System.currentTimeMillis());
    }
}
