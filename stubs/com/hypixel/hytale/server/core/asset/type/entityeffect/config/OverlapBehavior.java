/* Stand-in for the host's OverlapBehavior: what adding an effect the entity already has does to it. */
package com.hypixel.hytale.server.core.asset.type.entityeffect.config;

public enum OverlapBehavior {
    /** Adds the new duration to the time left. */
    EXTEND,
    /** Replaces the time left with the new duration. */
    OVERWRITE,
    /** Keeps the running effect as it is. */
    IGNORE
}
