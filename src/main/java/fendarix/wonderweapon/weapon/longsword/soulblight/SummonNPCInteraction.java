/*
 * Summons an NPC next to the caster when the interaction first runs and binds it to the caster's
 * flock. firstRun reads the caster's position and head yaw, turns the configured offset by that
 * yaw to place the summon, and builds a yaw-only facing rotation. The spawn is deferred into a
 * command-buffer callback, and joinCasterFlock runs inside that same callback once the NPC exists.
 * EntityId, SpawnOffset and SpawnYawOffset come from the codec; a null EntityId or a missing
 * transform or head rotation skips the summon.
 */
package fendarix.wonderweapon.weapon.longsword.soulblight;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.math.vector.Vector3dUtil;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.flock.FlockMembershipSystems;
import com.hypixel.hytale.server.flock.FlockPlugin;
import com.hypixel.hytale.server.npc.NPCPlugin;
import com.hypixel.hytale.server.npc.components.NPCComponent;
import com.hypixel.hytale.server.npc.role.Role;

import it.unimi.dsi.fastutil.Pair;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import fendarix.wonderweapon.FendaRixLogger;

/**
 * Spawns the configured NPC at {@code SpawnOffset} from the player, rotated by the player's look
 * yaw, facing the player's yaw plus {@code SpawnYawOffset}. The summon joins the caster's existing
 * flock, or starts the caster's flock if they don't have one yet.
 */
public class SummonNPCInteraction extends SimpleInstantInteraction {

   private static final HytaleLogger LOGGER = FendaRixLogger.get();

   /**
    * The decoded SpawnOffset is copied into the field's own vector with set rather than assigned,
    * so spawnOffset keeps the same object and stays non-null.
    */
   public static final BuilderCodec<SummonNPCInteraction> CODEC = BuilderCodec
      .builder(SummonNPCInteraction.class, SummonNPCInteraction::new, SimpleInstantInteraction.CODEC)
      .append(
         new KeyedCodec<>("EntityId", Codec.STRING),
         (interaction, v) -> interaction.entityId = v, interaction -> interaction.entityId
      )
      .add()
      .append(
         new KeyedCodec<>("SpawnOffset", Vector3dUtil.CODEC),
         (interaction, v) -> interaction.spawnOffset.set(v), interaction -> interaction.spawnOffset
      )
      .add()
      .append(
         new KeyedCodec<>("SpawnYawOffset", Codec.FLOAT),
         (interaction, v) -> interaction.spawnYawOffset = v, interaction -> interaction.spawnYawOffset
      )
      .add()
      .build();
   /**
    * Role name passed to spawnNPC; when the asset omits EntityId it stays null and firstRun logs a
    * warning and summons nothing.
    */
   private String entityId;
   /**
    * Offset from the player, rotated about the Y axis by where the player is looking.
    */
   @Nonnull
   private Vector3d spawnOffset = new Vector3d();
   /**
    * Extra facing rotation in degrees, added to the player's yaw. 0 faces the same as the player.
    */
   private float spawnYawOffset;

   @Override
   protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
      CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
      Ref<EntityStore> source = context.getEntity();
      if (commandBuffer != null && source.isValid()) {
         TransformComponent transform = commandBuffer.getComponent(source, TransformComponent.getComponentType());
         // A caster without a transform has no position to offset from, so the summon is skipped
         // without a log, unlike the cases below.
         if (transform == null) {
            return;
         }

         if (this.entityId == null) {
            LOGGER.atWarning().log("EntityId is null");
            return;
         }

         World world = commandBuffer.getExternalData().getWorld();
         // The world's entity store is captured here and used inside the deferred callback for
         // both spawning and the flock join.
         Store<EntityStore> store = world.getEntityStore().getStore();
         Vector3d playerPos = transform.getPosition();
         // Use the look direction to calculate summon's position and rotation
         HeadRotation headRotation = commandBuffer.getComponent(source, HeadRotation.getComponentType());
         if (headRotation == null) {
            LOGGER.atWarning().log("Summon skipped: caster has no HeadRotation");
            return;
         }
         // Only yaw is used, so looking up or down never raises or lowers the spawn point or tilts
         // the summon.
         float lookYaw = headRotation.getRotation().yaw();

         // Rotate the configured offset by the look yaw.
         Vector3d offset = new Vector3d(this.spawnOffset).rotateY(lookYaw);
         // Example: an offset of (0, 0, 2) turned by a yaw of π/2 with JOML's rotateY becomes
         // about (2, 0, 0); it is added to a copy of the player position, so the transform's own
         // vector is left unchanged.
         Vector3d spawnPos = new Vector3d(playerPos).add(offset);
         // spawnYawOffset is kept in degrees and converted to radians to match the look yaw; a
         // value of 180 adds π, so a summon placed in front of the caster turns to face back at
         // them.
         float npcYaw = lookYaw + (float)Math.toRadians(this.spawnYawOffset);

         // The summon faces the same way as the player, plus the configured extra turn.
         final Rotation3f rotation = new Rotation3f(0.0f, npcYaw, 0.0f);

         // The spawn and flock join happen only when the command buffer runs this callback, not
         // during firstRun; spawnPos, rotation, source and the world store are captured for it.
         commandBuffer.run(store2 -> {
            Pair<Ref<EntityStore>, INonPlayerCharacter> spawned = NPCPlugin.get().spawnNPC(store, this.entityId, null, spawnPos, rotation);
            // A null result is logged as an unknown role, and no flock is created or joined.
            if (spawned == null) {
               LOGGER.atWarning().log("Summon failed: unknown NPC role %s", this.entityId);
               return;
            }
            // Put the summon in the caster's flock
            joinCasterFlock(source, spawned.first(), store);
         });
         return;
      }

   }

   /**
    * Places the summon in the caster's flock, creating one around the summon's own role and adding
    * the caster to it if the caster isn't in a flock yet.
    */
   private static void joinCasterFlock(@Nonnull Ref<EntityStore> caster, @Nonnull Ref<EntityStore> summon, @Nonnull Store<EntityStore> store) {
      // Either entity may have been removed before the deferred callback runs, so both are
      // rechecked before any flock work.
      if (!caster.isValid() || !summon.isValid()) {
         return;
      }

      Ref<EntityStore> casterFlock = FlockPlugin.getFlockReference(caster, store);
      // When the caster has no usable flock, a new one is built from the summon's role and the
      // caster joins it first, so the summon joins that same flock below.
      if (casterFlock == null || !casterFlock.isValid()) {
         NPCComponent summonNpc = store.getComponent(summon, NPCComponent.getComponentType());
         Role summonRole = summonNpc != null ? summonNpc.getRole() : null;
         if (summonRole == null) {
            LOGGER.atWarning().log("Summon has no role, cannot create the caster's flock");
            return;
         }
         casterFlock = FlockPlugin.createFlock(store, summonRole);
         FlockMembershipSystems.join(caster, casterFlock, store);
      }

      // Reached in both paths unless an earlier check returned, so the summon ends up in the
      // caster's flock whether it was found or just created.
      FlockMembershipSystems.join(summon, casterFlock, store);
   }
}
