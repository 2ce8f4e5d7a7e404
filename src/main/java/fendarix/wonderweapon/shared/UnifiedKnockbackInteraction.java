/*
 * Data-driven knockback. CODEC reads Force, Angle and VelocityY as doubles. firstRun narrows them
 * to float and passes them to KnockbackUtil.applyUnifiedKnockback, with the owning entity as
 * attacker and the target entity as defender. The PvP check, NPC scale compensation and velocity
 * writing all happen there.
 */
package fendarix.wonderweapon.shared;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

/**
 * 以 AngledKnockback 的方式擊退目標：沿攻擊者朝向推開，再依 Angle 偏轉。
 * NPC 的 knockback-scale 會被補償。
 */
public class UnifiedKnockbackInteraction extends SimpleInstantInteraction {

    /**
     * All three keys are optional and have no validators, so an omitted key leaves its field at
     * 0.0. For example, omitting Force gives no horizontal push, while VelocityY can still lift
     * the target.
     */
    public static final BuilderCodec<UnifiedKnockbackInteraction> CODEC = BuilderCodec.builder(UnifiedKnockbackInteraction.class, UnifiedKnockbackInteraction::new, SimpleInstantInteraction.CODEC)
            .append(new KeyedCodec<>("Force", Codec.DOUBLE), UnifiedKnockbackInteraction::setForce, UnifiedKnockbackInteraction::getForce).add()
            .append(new KeyedCodec<>("Angle", Codec.DOUBLE), UnifiedKnockbackInteraction::setAngle, UnifiedKnockbackInteraction::getAngle)
                    .documentation("Degrees to rotate the push from the attacker's facing, like the engine's Angled knockback: 0 pushes away along the facing, 180 pulls, positive is left.").add()
            .append(new KeyedCodec<>("VelocityY", Codec.DOUBLE), UnifiedKnockbackInteraction::setVelocityY, UnifiedKnockbackInteraction::getVelocityY).add()
            .build();

    /**
     * Stored as double for the codec, but the precision is narrowed to float when handed to
     * KnockbackUtil.
     */
    private double force;
    private double angle;
    private double velocityY;

    public double getForce() {
        return force;
    }

    public void setForce(double force) {
        this.force = force;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(double velocityY) {
        this.velocityY = velocityY;
    }

    @Override
    protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler) {
        // The attacker is the owning entity, not the entity running the context. Its position and
        // yaw set the push direction.
        Ref<EntityStore> attackerRef = context.getOwningEntity();
        Ref<EntityStore> victimRef = context.getTargetEntity();
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();

        // No target means nothing to push. A null attacker or command buffer is handled inside
        // applyUnifiedKnockback instead.
        if (victimRef == null) {
            return;
        }

        // Narrowing to float happens here. Large or very precise config values lose precision
        // before the vector is computed.
        KnockbackUtil.applyUnifiedKnockback(attackerRef, victimRef, commandBuffer,
                (float) this.force, (float) this.angle, (float) this.velocityY);
    }
}
