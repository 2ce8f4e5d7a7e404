/*
 * Stand-in for the host's AngledKnockback: a knockback along the attacker's facing (head yaw when
 * known, else body yaw) turned by Angle degrees (positive to the left), Force strong, lifted by
 * VelocityY. Yaw is in radians; a yaw of 0 faces +Z.
 */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.combat;

import org.joml.Vector3d;

public class AngledKnockback {
    protected float force;
    protected float angle;
    protected float velocityY;

    /** The velocity to give the victim; the positions do not change the direction, which follows the facing. */
    public Vector3d calculateVector(Vector3d attackerPos, Vector3d victimPos, float attackerBodyYaw, float attackerHeadYaw) {
        float yaw = Float.isNaN(attackerHeadYaw) ? attackerBodyYaw : attackerHeadYaw;
        double direction = yaw + Math.toRadians(angle);
        return new Vector3d(Math.sin(direction) * force, velocityY, Math.cos(direction) * force);
    }
}
