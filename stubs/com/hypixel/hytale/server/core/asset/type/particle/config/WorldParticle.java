/* Stand-in for the host's WorldParticle: a particle system id with its colour, scale and offsets. */
package com.hypixel.hytale.server.core.asset.type.particle.config;

import javax.annotation.Nullable;

import org.joml.Vector3f;

public class WorldParticle {
    private final String systemId;
    @Nullable
    private final String color;
    private final float scale;
    @Nullable
    private final Vector3f positionOffset;
    @Nullable
    private final Vector3f rotationOffset;

    /** color is a "#RRGGBB" tint (null: the system's own). */
    public WorldParticle(String systemId, @Nullable String color, float scale, @Nullable Vector3f positionOffset,
                         @Nullable Vector3f rotationOffset) {
        this.systemId = systemId;
        this.color = color;
        this.scale = scale;
        this.positionOffset = positionOffset;
        this.rotationOffset = rotationOffset;
    }

    public String getSystemId() {
        return systemId;
    }

    @Nullable
    public String getColor() {
        return color;
    }

    public float getScale() {
        return scale;
    }

}
