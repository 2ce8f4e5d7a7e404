/*
 * Runs the charge-up phase of the teleport. Each tick0 call recomputes the landing spot with
 * TeleportLanding.find and overwrites AIMED_LANDING in the context's meta store, null included,
 * before ChargingInteraction advances its own charging state. While charging is still unfinished,
 * a spot exists and the held time has reached previewDelay, a particle indicator is spawned for
 * the source entity alone. The distance is also registered with the tuning registry after
 * decoding, so applyTuning can rewrite it at runtime.
 */
package fendarix.wonderweapon.weapon.scythe.voidrequiem;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.protocol.InteractionState;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.meta.MetaKey;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.Interaction;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.client.ChargingInteraction;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * Held aim for the teleport: every tick it finds the landing spot and records it in the
 * interaction's meta store as {@link #AIMED_LANDING}, which {@link TeleportInteraction} reads back
 * to land there. Once held for {@code PreviewDelay} seconds, an indicator shows the spot to the
 * user only.
 */
public class TeleportAimInteraction extends ChargingInteraction implements Tunable {

   /**
    * Where the held ability lands, or null when no landing spot was found.
    */
   public static final MetaKey<Vector3d> AIMED_LANDING = Interaction.CONTEXT_META_REGISTRY
      .registerMetaObject(context -> null);

   private static final String PREVIEW_PARTICLE_ID = "Void_Requiem_Teleport_Indicator";
   private static final String WEAPON = "Void_Requiem";

   /**
    * The only tunable value, Teleport_Distance in Blocks, reads and writes distance; both the
    * registry registration and applyTuning use this list.
    */
   private static final List<TunableField<TeleportAimInteraction>> TUNABLE_FIELDS = List.of(
      TunableField.ofFloat("Teleport_Distance", "Blocks",
         interaction -> interaction.distance, (interaction, v) -> interaction.distance = v)
   );

   /**
    * Every decoded instance registers itself with the tuning registry under the Void_Requiem
    * weapon, so each configured variant can be tuned.
    */
   public static final BuilderCodec<TeleportAimInteraction> CODEC = BuilderCodec
      .builder(TeleportAimInteraction.class, TeleportAimInteraction::new, ChargingInteraction.CODEC)
      .documentation("Held aim for the teleport: picks the landing spot every tick and shows it to the user only.")
      .append(
         new KeyedCodec<>("Distance", Codec.FLOAT),
         (interaction, value) -> interaction.distance = value,
         interaction -> interaction.distance
      )
      .documentation("How far along the look direction the landing spot can be, in blocks.")
      .add()
      .append(
         new KeyedCodec<>("PreviewDelay", Codec.FLOAT),
         (interaction, value) -> interaction.previewDelay = value,
         interaction -> interaction.previewDelay
      )
      .documentation("Seconds the ability must be held before the landing indicator shows, so a tap does not flash it.")
      .add()
      .afterDecode(interaction -> TuningRegistry.registerMechanic(interaction, WEAPON, TUNABLE_FIELDS))
      .build();

   /**
    * Ray length in blocks handed unchanged to TeleportLanding.find; 10 unless Distance is
    * configured or tuned.
    */
   private float distance = 10.0f;
   /** Seconds since charging began before the indicator is worth showing to a tapping player. */
   private float previewDelay = 0.15f;

   @Override
   public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
      // Writes the given section's values into this instance through the setters listed in
      // TUNABLE_FIELDS.
      TunableField.writeSection(this, TUNABLE_FIELDS, section, values);
   }

   @Override
   protected void tick0(boolean firstRun, float time, @Nonnull InteractionType type, @Nonnull InteractionContext context,
         @Nonnull CooldownHandler cooldownHandler) {
      Vector3d landing = this.aimLanding(context);
      // Written on every tick, null included, so a spot that becomes unreachable replaces the
      // earlier aim and TeleportInteraction then declines to teleport.
      context.getMetaStore().putMetaObject(AIMED_LANDING, landing);

      // The landing is stored before the charging state advances, so it is already in the meta
      // store whatever that step moves on to.
      super.tick0(firstRun, time, type, context, cooldownHandler);

      // The state is read after super.tick0, so no indicator is drawn on a tick where charging has
      // finished; with the default 0.15, a hold shorter than 0.15 seconds never shows it.
      if (context.getState().state != InteractionState.NotFinished || landing == null || time < this.previewDelay) {
         return;
      }
      Ref<EntityStore> source = context.getEntity();
      CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
      // Shown to the user only.
      ParticleUtil.spawnParticleEffect(PREVIEW_PARTICLE_ID, landing.x, landing.y, landing.z,
            0.0f, 0.0f, 0.0f, 1.0f, null, null, List.of(source), commandBuffer);
   }

   /**
    * Where a cast would land now, or null when the source is gone or no landing spot is found.
    */
   private Vector3d aimLanding(InteractionContext context) {
      Ref<EntityStore> source = context.getEntity();
      CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
      // With no command buffer or a removed source there is nothing to query, so null is returned
      // and stored as no landing.
      if (commandBuffer == null || !source.isValid()) {
         return null;
      }
      return TeleportLanding.find(source, commandBuffer, this.distance);
   }
}
