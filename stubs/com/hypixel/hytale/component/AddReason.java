/* Stand-in for the host's AddReason: why an entity enters a Store. */
package com.hypixel.hytale.component;

public enum AddReason {
    SPAWN,
    LOAD
}
