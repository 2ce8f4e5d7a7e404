/* Stand-in for the host's CustomUIEventBindingType: which client action on an element sends its event data. */
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomUIEventBindingType {
    Activating,
    ValueChanged
}
