/* Stand-in for the host's ChangeVelocityType: whether a velocity change adds to or replaces the current one. */
package com.hypixel.hytale.protocol;

public enum ChangeVelocityType {
    Add,
    Set
}
