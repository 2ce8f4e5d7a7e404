/*
 * Stand-in for the host's ParticleUtil: sends a particle effect to the listed viewers. No client
 * draws it here: each call is recorded in SPAWNED (which tests read) and logged.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.type.particle.config.WorldParticle;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public final class ParticleUtil {
    private static final HytaleLogger LOGGER = HytaleLogger.get("ParticleUtil");

    /** One effect as sent: its system, where, turned by yaw (radians), its scale and tint, and who was sent it. */
    public record SpawnedParticle(String particleId, Vector3d position, float yaw, float scale, @Nullable String color,
            List<Ref<EntityStore>> viewers) {
    }

    /** Every effect sent since start, oldest first. */
    public static final List<SpawnedParticle> SPAWNED = Collections.synchronizedList(new ArrayList<>());

    private ParticleUtil() {
    }

    public static void spawnParticleEffect(@Nonnull String particleId, double x, double y, double z,
            float rotationX, float rotationY, float rotationZ, float scale, @Nullable String color,
            @Nullable Ref<EntityStore> sourceRef, @Nonnull List<Ref<EntityStore>> viewers,
            @Nonnull ComponentAccessor<EntityStore> accessor) {
        send(new SpawnedParticle(particleId, new Vector3d(x, y, z), rotationY, scale, color, List.copyOf(viewers)));
    }

    public static void spawnParticleEffect(@Nonnull WorldParticle particle, @Nonnull Vector3d position, float yaw,
            float scale, float speed, @Nullable Ref<EntityStore> sourceRef, @Nonnull List<Ref<EntityStore>> viewers,
            @Nonnull ComponentAccessor<EntityStore> accessor) {
        send(new SpawnedParticle(particle.getSystemId(), new Vector3d(position), yaw, particle.getScale() * scale,
                particle.getColor(), List.copyOf(viewers)));
    }

    private static void send(SpawnedParticle particle) {
        SPAWNED.add(particle);
        Vector3d p = particle.position();
        LOGGER.atInfo().log("Particle %s at (%.2f, %.2f, %.2f) scale %.2f sent to %d viewer(s)",
                particle.particleId(), p.x, p.y, p.z, particle.scale(), particle.viewers().size());
    }
}
