/* Stand-in for the host's EventPriority: listeners of an earlier priority run first. */
package com.hypixel.hytale.event;

public enum EventPriority {
    FIRST,
    EARLY,
    NORMAL,
    LATE,
    LAST
}
