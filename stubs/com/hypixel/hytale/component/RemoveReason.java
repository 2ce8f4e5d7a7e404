/* Stand-in for the host's RemoveReason: why an entity leaves a Store. */
package com.hypixel.hytale.component;

public enum RemoveReason {
    REMOVE,
    UNLOAD
}
