/*
 * Reads how much of an interaction's cooldown is left by reflecting into private fields of the
 * interaction manager's cooldown handler. The two Field handles are looked up once when the class
 * loads. If either lookup fails, a warning is logged and every later read returns READY. read
 * takes the cooldown id from the root interaction asset, fetches the handler and its cooldown, and
 * pairs the remaining time with the total for display.
 */
package fendarix.wonderweapon.ui.hud;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.InteractionCooldown;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.RootInteraction;

import java.lang.reflect.Field;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import fendarix.wonderweapon.FendaRixLogger;

/**
 * Reflective access to the remaining cooldown of an interaction, read from the private
 * {@code InteractionManager.cooldownHandler} and {@code CooldownHandler.Cooldown.remainingCooldown} fields.
 */
public final class WeaponAbilityCooldowns {

    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    /**
     * Null when reflective access failed, which read treats as having no cooldown to show.
     */
    @Nullable
    private static final Field COOLDOWN_HANDLER_FIELD =
            findField(InteractionManager.class, "cooldownHandler");

    @Nullable
    private static final Field REMAINING_COOLDOWN_FIELD =
            findField(CooldownHandler.Cooldown.class, "remainingCooldown");

    /**
     * Remaining versus total cooldown captured at one tick.
     */
    public record CooldownReading(float remainingSeconds, float totalSeconds) {

        /**
         * A zero total makes fraction return zero, so READY renders as an empty fill.
         */
        public static final CooldownReading READY = new CooldownReading(0.0F, 0.0F);

        /** Fraction of the cooldown remaining, in {@code [0, 1]}; zero means ready. */
        public float fraction() {
            if (totalSeconds <= 0.0F) {
                return 0.0F;
            }
            // Example: 3 s left of 12 s gives 0.25. A remaining time above the total is clamped to
            // 1, but only the upper end is clamped here.
            return Math.min(1.0F, remainingSeconds / totalSeconds);
        }
    }

    private WeaponAbilityCooldowns() {
    }

    @Nullable
    private static Field findField(@Nonnull Class<?> type, @Nonnull String name) {
        // setAccessible can throw unchecked exceptions, so RuntimeException is caught as well and
        // turned into a null handle.
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.atWarning().withCause(e).log(
                    "Ability HUD cooldowns unavailable: cannot access %s.%s",
                    type.getSimpleName(),
                    name
            );
            return null;
        }
    }

    /**
     * Reads the cooldown of {@code rootId} on {@code interactionManager}, or {@link CooldownReading#READY} when it has
     * none or when reading fails. The lookup uses the root's own cooldown id when it declares one, else {@code rootId}.
     */
    @Nonnull
    public static CooldownReading read(@Nullable InteractionManager interactionManager, @Nonnull String rootId) {
        if (interactionManager == null
                || COOLDOWN_HANDLER_FIELD == null
                || REMAINING_COOLDOWN_FIELD == null) {
            return CooldownReading.READY;
        }
        RootInteraction root = RootInteraction.getAssetMap().getAsset(rootId);
        InteractionCooldown rootCooldown = root != null ? root.getCooldown() : null;
        // A root whose cooldown declares its own id reads that cooldown. A root with no cooldown
        // block or no id, and an unknown rootId, all fall back to looking up rootId itself.
        String cooldownId = rootCooldown != null && rootCooldown.cooldownId != null
                ? rootCooldown.cooldownId
                : rootId;
        try {
            CooldownHandler handler = (CooldownHandler) COOLDOWN_HANDLER_FIELD.get(interactionManager);
            if (handler == null) {
                return CooldownReading.READY;
            }
            CooldownHandler.Cooldown cooldown = handler.getCooldown(cooldownId);
            if (cooldown == null) {
                return CooldownReading.READY;
            }
            // A negative remaining time is clamped to zero, so it never reads as being on
            // cooldown.
            float remaining = Math.max(0.0F, REMAINING_COOLDOWN_FIELD.getFloat(cooldown));
            return new CooldownReading(remaining, cooldown.getCooldown());
        } catch (IllegalAccessException | RuntimeException e) {
            LOGGER.atWarning().withCause(e).log(
                    "Ability HUD cooldown read failed for %s",
                    cooldownId
            );
            return CooldownReading.READY;
        }
    }
}
