/* Stand-in for the host's TriggerEventType: an entity entering or leaving a trigger volume. */
package com.hypixel.hytale.builtin.triggervolumes.effect;

public enum TriggerEventType {
    ENTER,
    EXIT
}
