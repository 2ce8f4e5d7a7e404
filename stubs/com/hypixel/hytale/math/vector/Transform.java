/*
 * Stand-in for the host's Transform: a position and a rotation. Yaw turns about +Y the way JOML's
 * rotateY does, so yaw 0 faces +Z and yaw pi/2 faces +X; a positive pitch looks up.
 */
package com.hypixel.hytale.math.vector;

import org.joml.Vector3d;

public class Transform {
    private final Vector3d position;
    private final Rotation3f rotation;

    public Transform(Vector3d position, Rotation3f rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public Vector3d getPosition() {
        return position;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    /** The unit vector the rotation faces. */
    public Vector3d getDirection() {
        double horizontal = Math.cos(rotation.pitch());
        return new Vector3d(Math.sin(rotation.yaw()) * horizontal, Math.sin(rotation.pitch()),
                Math.cos(rotation.yaw()) * horizontal);
    }
}
