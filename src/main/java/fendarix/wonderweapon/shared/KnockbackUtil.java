/*
 * Computes a knockback velocity pushing a defender away from an attacker and stores it on the
 * defender. applyUnifiedKnockback drops the call on missing or stale refs, and also for
 * player-versus-player hits when the world has PvP off. It divides force and vertical velocity by
 * the defender's NPC role knockback scale. It then lets an AngledKnockback subclass turn both
 * positions and the attacker's yaws into a vector. That vector goes into the defender's
 * KnockbackComponent, which is created through the command buffer when absent.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.knockback.KnockbackComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.combat.AngledKnockback;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.components.NPCComponent;
import com.hypixel.hytale.server.npc.role.Role;

import org.joml.Vector3d;

public final class KnockbackUtil {

    private KnockbackUtil() {
    }

    /**
     * 對目標套用統一擊退；玩家 vs 玩家且世界未開 PvP 時不套用。
     *
     * @param force 對應 UnifiedKnockbackInteraction 的「Force」
     * @param angle 對應 UnifiedKnockbackInteraction 的「Angle」(度)
     * @param velocityY 對應 UnifiedKnockbackInteraction 的「VelocityY」
     */
    public static void applyUnifiedKnockback(Ref<EntityStore> attackerRef, Ref<EntityStore> defenderRef,
            CommandBuffer<EntityStore> commandBuffer, float force, float angle, float velocityY) {
        // Any missing input makes the call a silent no-op, and callers receive no error.
        if (commandBuffer == null || attackerRef == null || defenderRef == null) {
            return;
        }
        // Refs to entities that have been removed are ignored rather than read.
        if (!attackerRef.isValid() || !defenderRef.isValid()) {
            return;
        }

        // 玩家 vs 玩家：依 PvP 設定決定是否擊退
        boolean playerVsPlayer = commandBuffer.getComponent(attackerRef, Player.getComponentType()) != null
                && commandBuffer.getComponent(defenderRef, Player.getComponentType()) != null;
        if (playerVsPlayer
                && !commandBuffer.getExternalData().getWorld().getWorldConfig().isPvpEnabled()) {
            return;
        }

        TransformComponent attackerTransform = commandBuffer.getComponent(attackerRef,
                TransformComponent.getComponentType());
        TransformComponent defenderTransform = commandBuffer.getComponent(defenderRef,
                TransformComponent.getComponentType());
        if (attackerTransform == null || defenderTransform == null) {
            return;
        }

        // NPC 的 Role knockback-scale 會縮放擊退，這裡以倒數補償(1.0 的單位完全不受影響)。
        double knockbackScale = resolveKnockbackScale(defenderRef, commandBuffer);
        // A zero or negative scale would give an infinite or reversed compensation, so the
        // defender is left untouched instead.
        if (knockbackScale <= 0.0) {
            return;
        }
        // Example: role scale 0.5 gives compensation 2.0, so force 4 becomes 8 and VelocityY 2
        // becomes 4. A scale of 1.0 leaves both unchanged. Angle is never compensated.
        float compensation = (float) (1.0 / knockbackScale);
        float compensatedForce = force * compensation;
        float compensatedVelocityY = velocityY * compensation;

        Vector3d attackerPos = attackerTransform.getPosition();
        Vector3d victimPos = defenderTransform.getPosition();
        float attackerBodyYaw = attackerTransform.getRotation().yaw();
        HeadRotation attackerHead = commandBuffer.getComponent(attackerRef,
                HeadRotation.getComponentType());
        // NaN stands for a missing HeadRotation component and is passed to calculateVector as is.
        float attackerHeadYaw = attackerHead != null ? attackerHead.getRotation().yaw() : Float.NaN;

        UnifiedAngledKnockback kb = new UnifiedAngledKnockback(compensatedForce, angle, compensatedVelocityY);
        Vector3d knockbackVelocity = kb.calculateVector(attackerPos, victimPos, attackerBodyYaw, attackerHeadYaw);

        KnockbackComponent knockback = commandBuffer.getComponent(defenderRef,
                KnockbackComponent.getComponentType());
        // The component added here is the same instance that the three setters below fill in.
        if (knockback == null) {
            knockback = new KnockbackComponent();
            commandBuffer.putComponent(defenderRef, KnockbackComponent.getComponentType(), knockback);
        }
        knockback.setVelocity(knockbackVelocity);
        // Add means the vector is combined with the defender's existing velocity instead of
        // replacing it.
        knockback.setVelocityType(ChangeVelocityType.Add);
        knockback.setDuration(0.0f);
    }

    /**
     * Returns 1.0, meaning no compensation, for players and whenever the NPC component type, the
     * NPC component or its role is missing. Otherwise it returns the role's knockback scale.
     */
    private static double resolveKnockbackScale(Ref<EntityStore> victimRef, CommandBuffer<EntityStore> commandBuffer) {
        if (commandBuffer.getComponent(victimRef, Player.getComponentType()) != null) {
            return 1.0;
        }
        ComponentType<EntityStore, NPCComponent> npcType = NPCComponent.getComponentType();
        if (npcType == null) {
            return 1.0;
        }
        NPCComponent npc = commandBuffer.getComponent(victimRef, npcType);
        if (npc == null) {
            return 1.0;
        }
        Role role = npc.getRole();
        return role != null ? role.getKnockbackScale() : 1.0;
    }

    /** 以程式指定的 force、angle、velocityY 建構的 AngledKnockback。 */
    private static final class UnifiedAngledKnockback extends AngledKnockback {
        /**
         * Sets the inherited fields directly, so calculateVector works from these values instead
         * of ones decoded from an asset.
         */
        UnifiedAngledKnockback(float force, float angle, float velocityY) {
            this.force = force;
            this.angle = angle;
            this.velocityY = velocityY;
        }
    }
}
