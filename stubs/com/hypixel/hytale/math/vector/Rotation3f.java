/* Stand-in for the host's Rotation3f: pitch, yaw and roll in radians. */
package com.hypixel.hytale.math.vector;

public record Rotation3f(float pitch, float yaw, float roll) {
    /** No rotation. */
    public Rotation3f() {
        this(0.0f, 0.0f, 0.0f);
    }
}
