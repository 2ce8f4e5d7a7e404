/* Stand-in for the host's CylinderShape: an upright cylinder whose base centre sits at an offset from the volume's position. */
package com.hypixel.hytale.builtin.triggervolumes.shape;

import org.joml.Vector3d;

public class CylinderShape {
    private final Vector3d offset;
    private final double radius;
    private final double height;

    public CylinderShape(Vector3d offset, double radius, double height) {
        this.offset = new Vector3d(offset);
        this.radius = radius;
        this.height = height;
    }

    /** Whether the point lies inside the cylinder placed at {@code origin}, its surface included. */
    public boolean contains(Vector3d origin, Vector3d point) {
        double dx = point.x - (origin.x + offset.x);
        double dy = point.y - (origin.y + offset.y);
        double dz = point.z - (origin.z + offset.z);
        return dy >= 0.0 && dy <= height && dx * dx + dz * dz <= radius * radius;
    }
}
