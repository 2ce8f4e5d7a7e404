/*
 * Holds one HytaleLogger named "WonderWeapons", built when the class loads, and returns that same
 * instance from every get() call.
 */
package fendarix.wonderweapon;

import com.hypixel.hytale.logger.HytaleLogger;

/**
 * Shared logger instance for the Wonder Weapon plugin.
 * Provides a single source of truth for logging across all plugin classes.
 */
public final class FendaRixLogger {
    private static final HytaleLogger INSTANCE = HytaleLogger.get("WonderWeapons");

    private FendaRixLogger() {}

    public static HytaleLogger get() {
        return INSTANCE;
    }
}
