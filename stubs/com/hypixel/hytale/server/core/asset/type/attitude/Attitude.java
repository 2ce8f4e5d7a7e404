/* Stand-in for the host's Attitude: how one NPC regards another. */
package com.hypixel.hytale.server.core.asset.type.attitude;

public enum Attitude {
    HOSTILE,
    NEUTRAL,
    FRIENDLY
}
