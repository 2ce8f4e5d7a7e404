/*
 * Computes where the aimed teleport puts the player. find casts a ray from the eye along the look
 * direction that stops at the first block whose material is Solid, pulls a hit point slightly back
 * toward the eye, then calls findGround to scan that point's column downward. findGround looks for
 * a cell with a fully supportive block below and nothing fully supportive at feet or head. The
 * final X and Z are clamped inside the column away from its edges, and Y is the found floor level;
 * all members are static.
 */
package fendarix.wonderweapon.weapon.scythe.voidrequiem;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.BlockMaterial;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.accessor.SectionReader;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

/** Where the aimed teleport lands: the first solid block within {@code distance} along the look
 *  vector (or the end of that line), snapped down to standable ground beneath it; null when the
 *  source lacks a transform or head rotation, or no standable ground is found. */
public final class TeleportLanding {

   /**
    * Bounds the downward scan to 41 levels, from the ray end's level down to 40 below it.
    */
   private static final int GROUND_SCAN_DOWN = 40;
   /** Pulls a block-hit landing point off the block face it hit, so the snap-down searches the air
    *  beside the block instead of entombing the player inside it. */
   private static final double HIT_BACKOFF = 0.1;
   /**
    * Keeps the landing at least 0.3 blocks from each side of the column, leaving a 0.4-wide middle
    * strip.
    */
   private static final double COLUMN_EDGE_MARGIN = 0.3;

   private TeleportLanding() {
   }

   @Nullable
   public static Vector3d find(@Nonnull Ref<EntityStore> source, @Nonnull ComponentAccessor<EntityStore> accessor, double distance) {
      if (accessor.getComponent(source, TransformComponent.getComponentType()) == null) {
         return null;
      } else if (accessor.getComponent(source, HeadRotation.getComponentType()) == null) {
         return null;
      } else {
         World world = accessor.getExternalData().getWorld();
         Transform look = TargetUtil.getLook(source, accessor);
         Vector3d eye = look.getPosition();
         Vector3d direction = look.getDirection();
         Vector3d hit = TargetUtil.getTargetLocation(
               world,
            TeleportLanding::isSolidBlockId,
            eye.x,
            eye.y,
            eye.z,
            direction.x,
            direction.y,
            direction.z,
            distance
         );
         // Example: with direction (1, 0, 0), a hit at x = 5.0 is pulled back to 4.9, so the
         // ground scan uses column 4 beside the block rather than the solid column at 5.
         Vector3d rayEnd = hit != null
            ? new Vector3d(hit).sub(direction.x * HIT_BACKOFF, direction.y * HIT_BACKOFF, direction.z * HIT_BACKOFF)
            : new Vector3d(eye).add(direction.x * distance, direction.y * distance, direction.z * distance);
         // floor keeps negative coordinates in the right block: -0.5 gives -1, where a plain int
         // cast would give 0.
         int blockX = (int)Math.floor(rayEnd.x);
         int blockZ = (int)Math.floor(rayEnd.z);
         SectionReader blocks = new SectionReader(world.getChunkStore());
         int landingY = findGround(blocks, blockX, blockZ, (int)Math.floor(rayEnd.y));
         // A negative ground level means no standable spot was found, and the whole aim becomes
         // null.
         if (landingY < 0) {
            return null;
         } else {
            // Example: in column 4, an x of 4.05 clamps to 4.3 and 4.95 to 4.7, while 4.5 stays as
            // it is.
            double landingX = Math.clamp(rayEnd.x, blockX + COLUMN_EDGE_MARGIN, blockX + 1 - COLUMN_EDGE_MARGIN);
            double landingZ = Math.clamp(rayEnd.z, blockZ + COLUMN_EDGE_MARGIN, blockZ + 1 - COLUMN_EDGE_MARGIN);
            return new Vector3d(landingX, landingY, landingZ);
         }
      }
   }

   /**
    * Ray stop test: only blocks whose material is Solid halt the ray, and an id with no asset lets
    * it pass.
    */
   private static boolean isSolidBlockId(int blockId) {
      BlockType blockType = BlockType.getAssetMap().getAsset(blockId);
      return blockType != null && blockType.getMaterial() == BlockMaterial.Solid;
   }

   private static int findGround(SectionReader blocks, int blockX, int blockZ, int startY) {
      // The scan starts at the ray end's own level, so the landing is at that level or lower,
      // never higher.
      int searchBottom = startY - GROUND_SCAN_DOWN;

      for (int y = startY; y >= searchBottom; y--) {
         BlockType below = blockTypeAt(blocks, blockX, y - 1, blockZ);
         BlockType feet = blockTypeAt(blocks, blockX, y, blockZ);
         BlockType head = blockTypeAt(blocks, blockX, y + 1, blockZ);
         // Ground needs a fully supportive block beneath, while feet and head only need no fully
         // supportive block, so partial blocks there still allow standing.
         boolean groundSolid = below != null && below.isFullySupportive();
         boolean feetClear = feet == null || !feet.isFullySupportive();
         boolean headClear = head == null || !head.isFullySupportive();
         // A fully supportive block at feet level ends the search with no landing, so the scan
         // never passes through a solid block into space beneath it.
         if (!feetClear) {
            return -1;
         }

         // Example: a ray ending at y 64 over ground whose top block is at 60 finds feet clear at
         // 64 down to 61, and at 61 the block at 60 supports with 62 clear, so 61 is returned.
         if (groundSolid && headClear) {
            return y;
         }
      }

      // Also reached after 40 levels of open air, so aiming over a deep drop yields no landing.
      return -1;
   }

   private static BlockType blockTypeAt(SectionReader blocks, int x, int y, int z) {
      // A null result means the id has no block asset; the callers count that as not supportive.
      return BlockType.getAssetMap().getAsset(blocks.getBlock(x, y, z));
   }
}
