/*
 * Performs the teleport once, on first run, using the landing spot that TeleportAimInteraction
 * left in the same context's meta store, so that aim interaction must have ticked in this context
 * first. It captures the source's current head rotation and a copy of the landing point, then
 * schedules the move on the world's executor. The scheduled task adds a Teleport component and
 * applies the arrival effect when that asset resolves. Exceptions thrown while preparing are
 * logged as a warning instead of propagating.
 */
package fendarix.wonderweapon.weapon.scythe.voidrequiem;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.shared.AssetIndexUtil;

/**
 * Lands the player where {@link TeleportAimInteraction} already aimed and held. Does nothing when
 * no landing spot was aimed.
 */
public class TeleportInteraction extends SimpleInstantInteraction {

   private static final HytaleLogger LOGGER = FendaRixLogger.get();

   private static final String ARRIVE_EFFECT_ID = "Void_Requiem_Teleport_Arrive";

   /**
    * The codec adds no keys of its own beyond SimpleInstantInteraction's.
    */
   public static final BuilderCodec<TeleportInteraction> CODEC = BuilderCodec
      .builder(TeleportInteraction.class, TeleportInteraction::new, SimpleInstantInteraction.CODEC)
      .build();

   @Override
   protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
      try {
         Ref<EntityStore> source = context.getEntity();
         CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
         if (commandBuffer == null || !source.isValid()) {
            return;
         }

         Vector3d aimedLanding = context.getMetaStore().getIfPresentMetaObject(TeleportAimInteraction.AIMED_LANDING);
         // An aim that was never stored and one stored as null both end here, so a cast with no
         // valid spot does nothing.
         if (aimedLanding == null) {
            LOGGER.atWarning().log("No aimed landing to teleport to");
            return;
         }

         World world = commandBuffer.getExternalData().getWorld();
         HeadRotation headRotationComponent = commandBuffer.getComponent(source, HeadRotation.getComponentType());
         if (headRotationComponent == null) {
            LOGGER.atWarning().log("Teleport skipped: source has no HeadRotation");
            return;
         }
         Rotation3f headRotation = headRotationComponent.getRotation();
         // Rotation and landing point are copied into new objects, so the deferred task works on
         // values fixed at activation.
         final Rotation3f lockedRotation = new Rotation3f(headRotation.pitch(), headRotation.yaw(), headRotation.roll());
         final Vector3d landingPos = new Vector3d(aimedLanding);

         world.execute(() -> {
            // world.execute runs the body later, so the source is rechecked because it may have
            // been removed in between.
            if (!source.isValid()) {
               return;
            }

            Store<EntityStore> store = world.getEntityStore().getStore();
            // The player arrives facing the way they looked when the interaction started, not
            // wherever they face when the task runs.
            Teleport teleport = Teleport.createForPlayer(world, landingPos, lockedRotation);
            store.addComponent(source, Teleport.getComponentType(), teleport);

            int arriveIndex = AssetIndexUtil.resolveEffectIndex(ARRIVE_EFFECT_ID);
            // An index of Integer.MIN_VALUE is treated as unresolved and mapped to no effect
            // instead of being looked up.
            EntityEffect arriveEffect = arriveIndex == Integer.MIN_VALUE
                  ? null : EntityEffect.getAssetMap().getAsset(arriveIndex);
            EffectControllerComponent effects = store.getComponent(source, EffectControllerComponent.getComponentType());
            // The arrival effect is optional: with a missing asset or no effect controller the
            // teleport still happens, just without it.
            if (arriveEffect != null && effects != null) {
               effects.addEffect(source, arriveEffect, store);
            }

            LOGGER.atFine()
                  .log("Teleported to (%.2f, %.2f, %.2f)", landingPos.x, landingPos.y, landingPos.z);
         });
      } catch (Exception e) {
         LOGGER.atWarning().log("Teleport failed: %s", e.getMessage());
      }
   }
}
