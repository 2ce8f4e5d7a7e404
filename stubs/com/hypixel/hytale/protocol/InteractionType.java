/* Stand-in for the host's InteractionType: the input slots an item binds root interactions to. */
package com.hypixel.hytale.protocol;

public enum InteractionType {
    Primary,
    Secondary,
    Ability1,
    Ability2,
    Ability3,
    Ability4
}
