/*
 * Stand-in for the host's InteractionCooldown: a root interaction's cooldown, its length in seconds
 * and the id it runs under (the root's own id when cooldownId is null).
 */
package com.hypixel.hytale.protocol;

public class InteractionCooldown {
    public String cooldownId;
    public float cooldown;

    public InteractionCooldown() {
    }

    public InteractionCooldown(String cooldownId, float cooldown) {
        this.cooldownId = cooldownId;
        this.cooldown = cooldown;
    }
}
