/*
 * Stand-in for the host's DamageEntityInteraction: damages the context's target once, one Damage
 * per cause of its DamageCalculator's BaseDamage (unknown causes skipped), from the owning entity,
 * with the interaction type and the hit location as meta, scaled by the cast's ImpactModifiers.
 * When the hitting entity stands within an AngledDamage entry's angle of the target (the angle
 * between the target's facing and the hitter's direction: 180 is right behind), that entry's
 * calculator is used instead.
 */
package com.hypixel.hytale.server.core.modules.interaction.interaction.config.server;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.codec.codecs.ArrayCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.combat.DamageCalculator;
import com.hypixel.hytale.server.core.modules.projectile.component.ImpactModifiers;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector4d;

public class DamageEntityInteraction extends SimpleInstantInteraction {
    public static final BuilderCodec<DamageEntityInteraction> CODEC =
            BuilderCodec.builder(DamageEntityInteraction.class, DamageEntityInteraction::new, SimpleInstantInteraction.CODEC)
                    .append(new KeyedCodec<>("DamageCalculator", DamageCalculator.CODEC),
                            (i, v) -> i.damageCalculator = v, i -> i.damageCalculator).add()
                    .append(new KeyedCodec<>("AngledDamage", new ArrayCodec<>(AngledDamage.CODEC, AngledDamage[]::new)),
                            (i, v) -> i.angledDamage = v, i -> i.angledDamage).add()
                    .build();

    @Nullable
    protected DamageCalculator damageCalculator;
    @Nullable
    protected AngledDamage[] angledDamage;

    @Override
    protected void firstRun(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler) {
        CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
        Ref<EntityStore> target = context.getTargetEntity();
        if (commandBuffer == null || target == null || !target.isValid() || damageCalculator == null) {
            context.getState().state = InteractionState.Failed;
            return;
        }
        TransformComponent targetTransform = commandBuffer.getComponent(target, TransformComponent.getComponentType());
        TransformComponent hitterTransform = commandBuffer.getComponent(context.getEntity(), TransformComponent.getComponentType());
        DamageCalculator calculator = damageCalculator;
        if (angledDamage != null && targetTransform != null && hitterTransform != null) {
            double hitAngle = hitAngle(targetTransform, hitterTransform.getPosition());
            for (AngledDamage entry : angledDamage) {
                if (entry.damageCalculator != null && Math.abs(hitAngle - entry.angle) <= entry.angleDistance) {
                    calculator = entry.damageCalculator;
                    break;
                }
            }
        }
        ImpactModifiers modifiers = context.getMetaStore().getIfPresentMetaObject(ImpactModifiers.CAST_SNAPSHOT);
        for (Map.Entry<String, Float> entry : calculator.getBaseDamage().entrySet()) {
            int causeIndex = DamageCause.getAssetMap().getIndex(entry.getKey());
            if (causeIndex == Integer.MIN_VALUE) continue;
            float amount = modifiers != null ? modifiers.apply(entry.getValue()) : entry.getValue();
            Damage damage = new Damage(new Damage.EntitySource(context.getOwningEntity()), causeIndex, amount);
            damage.putMetaObject(Damage.INTERACTION_TYPE, type);
            if (targetTransform != null) {
                Vector3d position = targetTransform.getPosition();
                damage.putMetaObject(Damage.HIT_LOCATION, new Vector4d(position.x, position.y, position.z, 1.0));
            }
            commandBuffer.invoke(target, damage);
        }
    }

    /** Degrees between the target's facing and the direction from the target to the hitter (0 in front, 180 behind). */
    private static double hitAngle(TransformComponent target, Vector3d hitter) {
        Vector3d position = target.getPosition();
        double yaw = target.getRotation().yaw();
        double dx = hitter.x - position.x;
        double dz = hitter.z - position.z;
        double length = Math.sqrt(dx * dx + dz * dz);
        if (length == 0.0) return 0.0;
        double cos = (Math.sin(yaw) * dx + Math.cos(yaw) * dz) / length;
        return Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, cos))));
    }

    /** Damage for hits from within AngleDistance degrees of Angle (see hitAngle). */
    public static class AngledDamage {
        public static final BuilderCodec<AngledDamage> CODEC = BuilderCodec.builder(AngledDamage.class, AngledDamage::new)
                .append(new KeyedCodec<>("Angle", Codec.FLOAT), (a, v) -> a.angle = v, a -> a.angle).add()
                .append(new KeyedCodec<>("AngleDistance", Codec.FLOAT), (a, v) -> a.angleDistance = v, a -> a.angleDistance).add()
                .append(new KeyedCodec<>("DamageCalculator", DamageCalculator.CODEC),
                        (a, v) -> a.damageCalculator = v, a -> a.damageCalculator).add()
                .build();

        protected float angle = 180.0f;
        protected float angleDistance = 90.0f;
        @Nullable
        protected DamageCalculator damageCalculator;
    }
}
