/*
 * Stand-in for the host's TargetUtil: finds entities in a sphere, an entity's look (eye position
 * and head direction), and where a ray first meets a block the caller accepts, stepping through
 * the block grid cell by cell.
 */
package com.hypixel.hytale.server.core.util;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public final class TargetUtil {
    /** Height of the eyes above an entity's position (its feet); the stand-in has no models to read it from. */
    public static final double EYE_HEIGHT = 1.6;

    private TargetUtil() {
    }

    /** Every entity whose position lies within {@code radius} of {@code center}, the boundary included. */
    @Nonnull
    public static List<Ref<EntityStore>> getAllEntitiesInSphere(@Nonnull Vector3d center, double radius, @Nonnull Store<EntityStore> store) {
        List<Ref<EntityStore>> found = new ArrayList<>();
        for (Ref<EntityStore> ref : store.getRefs()) {
            TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
            if (transform != null && transform.getPosition().distanceSquared(center) <= radius * radius) {
                found.add(ref);
            }
        }
        return found;
    }

    /** The entity's eye position and head rotation (its body rotation when it has no head rotation). */
    @Nonnull
    public static Transform getLook(@Nonnull Ref<EntityStore> ref, @Nonnull ComponentAccessor<EntityStore> accessor) {
        TransformComponent transform = accessor.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null) {
            throw new IllegalArgumentException("Entity has no transform: " + ref);
        }
        HeadRotation head = accessor.getComponent(ref, HeadRotation.getComponentType());
        Rotation3f rotation = head != null ? head.getRotation() : transform.getRotation();
        return new Transform(new Vector3d(transform.getPosition()).add(0.0, EYE_HEIGHT, 0.0), rotation);
    }

    /**
     * Where the ray from (x, y, z) along (dx, dy, dz) first enters a block whose id {@code accept}
     * takes, within {@code distance}; the start itself when it is inside one; null when none is met.
     */
    @Nullable
    public static Vector3d getTargetLocation(@Nonnull World world, @Nonnull IntPredicate accept, double x, double y, double z,
            double dx, double dy, double dz, double distance) {
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (length == 0.0) {
            return null;
        }
        dx /= length;
        dy /= length;
        dz /= length;
        ChunkStore blocks = world.getChunkStore();
        int bx = (int) Math.floor(x);
        int by = (int) Math.floor(y);
        int bz = (int) Math.floor(z);
        if (accept.test(blocks.getBlock(bx, by, bz))) {
            return new Vector3d(x, y, z);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        // Distance along the ray to the next cell boundary on each axis, and between boundaries.
        double nextX = boundary(x, bx, dx);
        double nextY = boundary(y, by, dy);
        double nextZ = boundary(z, bz, dz);
        double deltaX = dx == 0.0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dx);
        double deltaY = dy == 0.0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dy);
        double deltaZ = dz == 0.0 ? Double.POSITIVE_INFINITY : Math.abs(1.0 / dz);
        while (true) {
            double t;
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                bx += stepX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                t = nextY;
                by += stepY;
                nextY += deltaY;
            } else {
                t = nextZ;
                bz += stepZ;
                nextZ += deltaZ;
            }
            if (t > distance) {
                return null;
            }
            if (accept.test(blocks.getBlock(bx, by, bz))) {
                return new Vector3d(x + dx * t, y + dy * t, z + dz * t);
            }
        }
    }

    private static double boundary(double start, int cell, double d) {
        if (d > 0.0) {
            return (cell + 1 - start) / d;
        }
        return d < 0.0 ? (cell - start) / d : Double.POSITIVE_INFINITY;
    }
}
