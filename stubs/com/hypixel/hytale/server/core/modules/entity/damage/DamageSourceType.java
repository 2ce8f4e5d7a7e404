/* Stand-in for the host's DamageSourceType: the kind of thing a damage comes from. */
package com.hypixel.hytale.server.core.modules.entity.damage;

public enum DamageSourceType {
    Combat
}
