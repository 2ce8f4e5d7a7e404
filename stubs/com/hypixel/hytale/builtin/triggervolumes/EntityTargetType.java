/* Stand-in for the host's EntityTargetType: which kind of entity a trigger volume reacts to. */
package com.hypixel.hytale.builtin.triggervolumes;

public enum EntityTargetType {
    PLAYER
}
