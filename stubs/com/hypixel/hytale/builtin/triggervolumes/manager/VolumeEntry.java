/*
 * Stand-in for the host's VolumeEntry: one trigger volume (id, world, position, shape, effects,
 * the entity kinds it reacts to), its enabled flag, expiry time and pending-destroy mark.
 */
package com.hypixel.hytale.builtin.triggervolumes.manager;

import com.hypixel.hytale.builtin.triggervolumes.EntityTargetType;
import com.hypixel.hytale.builtin.triggervolumes.shape.CylinderShape;

import java.time.Instant;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.joml.Vector3d;

public class VolumeEntry {
    private final String id;
    private final String worldName;
    private final Vector3d position;
    private final CylinderShape shape;
    private final List<?> effects;
    private final Set<EntityTargetType> targets;
    private boolean enabled;
    private boolean pendingDestroy;
    @Nullable
    private Instant expiresAt;

    public VolumeEntry(String id, String worldName, Vector3d position, CylinderShape shape, List<?> effects,
            Set<EntityTargetType> targets, boolean enabled) {
        this.id = id;
        this.worldName = worldName;
        this.position = position;
        this.shape = shape;
        this.effects = effects;
        this.targets = targets;
        this.enabled = enabled;
    }

    public String getId() {
        return id;
    }

    public Vector3d getPosition() {
        return position;
    }

    public CylinderShape getShape() {
        return shape;
    }

    public Set<EntityTargetType> getTargets() {
        return targets;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isPendingDestroy() {
        return pendingDestroy;
    }

    /** The manager drops the entry the next time its spatial index is rebuilt. */
    public void markPendingDestroy() {
        pendingDestroy = true;
    }

    @Nullable
    public Instant getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(@Nullable Instant expiresAt) {
        this.expiresAt = expiresAt;
    }
}
