/*
 * Stand-in for the host's Role: an NPC kind by name, as registered with NPCPlugin.registerRole; holds
 * how strongly knockback moves it and its attitude towards the entities it meets.
 */
package com.hypixel.hytale.server.npc.role;

import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;

import javax.annotation.Nonnull;

public class Role {
    private final String name;
    private final int index;
    private final double knockbackScale;
    private final Attitude defaultAttitude;

    public Role(@Nonnull String name, int index, double knockbackScale, @Nonnull Attitude defaultAttitude) {
        this.name = name;
        this.index = index;
        this.knockbackScale = knockbackScale;
        this.defaultAttitude = defaultAttitude;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    /** Knockback an NPC of this role takes is multiplied by this; 1 leaves it unchanged. */
    public double getKnockbackScale() {
        return knockbackScale;
    }

    public Attitude getDefaultAttitude() {
        return defaultAttitude;
    }
}
