/* Stand-in for the host's CustomPageLifetime: how a custom page may be closed by its viewer. */
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomPageLifetime {
    CanDismissOrCloseThroughInteraction
}
