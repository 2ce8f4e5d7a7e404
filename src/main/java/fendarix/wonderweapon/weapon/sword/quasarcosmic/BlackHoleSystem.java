/*
 * Each tick, for every entity holding a BlackHoleComponent, the system advances the component's
 * lifetime, removes the component once it has expired, and otherwise pulls and damages nearby
 * entities, breaks a few random blocks and spawns a particle effect once. tick drives the flow: it
 * reads the center, creator UUID and settings from the component, gathers entities in the
 * attraction sphere, and hands each one that passes the filters to applyAttractionForce and
 * applyDamage. Block breaking goes through destroyBlocksThrottled and then breakBlock. Removal,
 * damage and block breaks are queued on the command buffer, while pull is added directly to the
 * target's Velocity component.
 */
package fendarix.wonderweapon.weapon.sword.quasarcosmic;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageCause;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSystems;
import com.hypixel.hytale.server.core.modules.interaction.BlockHarvestUtils;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3i;

import fendarix.wonderweapon.FendaRixLogger;

/**
 * Ticking system that processes BlackHoleComponent entities.
 * 
 * Responsible for:
 * - Applying attraction force to nearby entities (pulls them toward center)
 * - Applying damage to entities within damage radius
 * - Destroying a few random blocks in radius each tick
 * - Spawning particle effects
 * - Updating lifetime and removing expired black holes
 * 
 * Target entities are pulled by adding velocity instructions to their Velocity component.
 */
public class BlackHoleSystem extends EntityTickingSystem<EntityStore> {
    private static final HytaleLogger LOGGER = FendaRixLogger.get();

    /**
     * Block break settings flags passed to BlockHarvestUtils.performBlockBreak.
     */
    private static final int SAFE_BLACK_HOLE_BREAK_SETTINGS = 3076;

    /**
     * Both the query and the component lookups in tick use this type, so only entities carrying it
     * are ticked.
     */
    private final ComponentType<EntityStore, BlackHoleComponent> blackHoleComponentType;
    public BlackHoleSystem(
        @Nonnull ComponentType<EntityStore, BlackHoleComponent> blackHoleComponentType) {
        this.blackHoleComponentType = blackHoleComponentType;
    }

    @Nonnull
    @Override
    public Query<EntityStore> getQuery() {
        // No TransformComponent is required, because the center comes from the spawn position
        // stored on the component.
        return Query.and(blackHoleComponentType);
    }

    @Override
    public boolean isParallel(int archetypeChunkSize, int taskCount) {
        // Always false, so ticks for different black holes run one after another whatever the
        // chunk size or task count.
        return false;
    }

    @Override
    public void tick(
            float dt,
            int index,
            @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
            @Nonnull Store<EntityStore> store,
            @Nonnull CommandBuffer<EntityStore> commandBuffer
    ) {
        try {
            BlackHoleComponent blackHole = archetypeChunk.getComponent(index, blackHoleComponentType);
            // This is the black hole entity itself, used to exclude it from targets and as the
            // damage and block-break source; the creator is tracked separately by UUID.
            final Ref<EntityStore> ownerRef = archetypeChunk.getReferenceTo(index);
            
            if (blackHole == null) {
                return;
            }

            // Update lifetime
            blackHole.tickElapsed(dt);

            // Check if expired
            if (blackHole.isExpired()) {
                LOGGER.atFine().log("BlackHole expired, removing component.");
                // Only the component is removed, and only once the command buffer is applied;
                // after that the query no longer matches, so the entity stops ticking. Returning
                // here skips pull and damage on the expiring tick.
                commandBuffer.removeComponent(ownerRef, blackHoleComponentType);
                return;
            }

            // Get entities in range
            Vector3d blackHoleCenter = blackHole.getSpawnPosition();
            UUID ownerUuid = blackHole.getOwnerUuid();
            BlackHoleSettings settings = blackHole.getSettings();
            double radius = settings.attractionRadius();
            
            // The sphere uses attractionRadius, so a damageRadius larger than it cannot reach
            // entities beyond this sphere.
            List<Ref<EntityStore>> entitiesInRange = new ObjectArrayList<>(
                    TargetUtil.getAllEntitiesInSphere(blackHoleCenter, radius, store)
            );

            if (!entitiesInRange.isEmpty()) {
                // Read once per tick and used below to skip every player when PvP is off.
                boolean pvpEnabled = commandBuffer.getExternalData().getWorld().getWorldConfig().isPvpEnabled();

                // Limit entity processing per tick to prevent lag
                final int MAX_ENTITIES_PER_TICK = 20;
                // With 35 entities in range this caps the work at 20. Refs skipped by the filters
                // are not counted, so the loop may visit more than 20 refs but affects at most 20,
                // taken in list order.
                int maxEntitiesToProcess = Math.min(entitiesInRange.size(), MAX_ENTITIES_PER_TICK);
                int processed = 0;

                for (int i = 0; i < entitiesInRange.size() && processed < maxEntitiesToProcess; i++) {
                    // An index or state exception ends the loop for the rest of this tick only;
                    // block breaking and particles still run afterwards.
                    try {
                        Ref<EntityStore> entityRef = entitiesInRange.get(i);

                        // Validate reference before using
                        if (entityRef == null || !entityRef.isValid() || entityRef.equals(ownerRef)) {
                            continue;
                        }

                        // Skip the owner, and players when PvP is disabled
                        UUIDComponent entityUuid = store.getComponent(entityRef, UUIDComponent.getComponentType());
                        // The creator is matched by the UUID stored on the component. An entity
                        // without a UUIDComponent is not skipped by this check.
                        if ((entityUuid != null && entityUuid.getUuid().equals(ownerUuid)) ||
                                (!pvpEnabled && store.getComponent(entityRef, Player.getComponentType()) != null))
                            continue;

                        TransformComponent entityTransform = store.getComponent(
                                entityRef,
                                TransformComponent.getComponentType()
                        );
                        // Entities without a position are skipped and do not count toward the
                        // per-tick cap.
                        if (entityTransform == null) {
                            continue;
                        }

                        Vector3d entityPos = entityTransform.getPosition();
                        // Computed once and reused for both the pull strength and the damage
                        // threshold.
                        double distance = blackHoleCenter.distance(entityPos);

                        // Pull the entity toward the center
                        applyAttractionForce(entityRef, entityPos, blackHoleCenter, distance,
                                settings.attractionForce(), store);

                        // Apply damage if within range
                        if (distance < settings.damageRadius()) {
                            // Damage applies only strictly inside damageRadius. An entity without
                            // a Velocity component is not pulled but can still be damaged.
                            applyDamage(entityRef, ownerRef, settings.damagePerTick(), commandBuffer);
                        }

                        // Counted only after pull and damage have been attempted, so filtered refs
                        // never use up the cap.
                        processed++;
                    } catch (IndexOutOfBoundsException | IllegalStateException e) {
                        // Entity reference was invalidated, stop processing this tick
                        break;
                    }
                }
            }

            // Destroy a few random blocks in radius
            if (settings.breakBlocks()) {
                // The world comes from the command buffer's external data; a null world makes
                // destroyBlocksThrottled return without breaking anything.
                destroyBlocksThrottled(commandBuffer.getExternalData().getWorld(), blackHoleCenter, settings.blockBreakRadius(), ownerRef, commandBuffer);
            }

            // Spawn particles only once at the beginning
            if (!blackHole.hasParticlesSpawned()) {
                // spawnParticles catches its own exceptions and may return early when no players
                // are near, yet the flag below is still set, so the effect is never retried on
                // later ticks.
                spawnParticles(blackHoleCenter, blackHole, store);
                blackHole.setParticlesSpawned(true);
            }

        } catch (Exception e) {
            // Any other failure is logged and swallowed. Effects already queued this tick stay
            // queued, and the component is kept, so the next tick runs again.
            LOGGER.atWarning().log("Error in BlackHoleSystem tick: %s", e.getMessage());
        }
    }

    /**
     * Destroys blocks in a spherical area around the center, but throttles operations.
     * Instead of breaking ALL blocks at once, only up to 3 random blocks
     * are broken per tick, creating a gradual destruction effect.
     */
    private void destroyBlocksThrottled(
        @Nullable World world,
        @Nonnull Vector3d center,
        double radius,
        @Nullable Ref<EntityStore> sourceRef,
        @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        if (world == null) {
            return;
        }

        // Instead of iterating ALL blocks in the radius (radius^3 operations),
        // only try a small number of random blocks per tick

        int blocksToTryPerTick = 3; // Only try to break 3 blocks per tick

        // Each try samples a point uniformly in the cube around the center and rejects points
        // outside the sphere. About 52 percent of samples land inside, so on average roughly 1.6
        // blocks are attempted per tick.
        for (int i = 0; i < blocksToTryPerTick; i++) {
            // Random block coordinates within the radius
            double rx = (ThreadLocalRandom.current().nextDouble() * 2 - 1) * radius;
            double ry = (ThreadLocalRandom.current().nextDouble() * 2 - 1) * radius;
            double rz = (ThreadLocalRandom.current().nextDouble() * 2 - 1) * radius;

            // Check if point is within sphere
            if (rx * rx + ry * ry + rz * rz > radius * radius) {
                continue;
            }

            // Offsets are floored to block coordinates, with the same 1.2 upward shift used for
            // the particle effect. For example, center y 64.5 with ry -0.3 gives floor(65.4) = 65.
            int bx = (int) Math.floor(center.x + rx);
            int by = (int) Math.floor(center.y + ry + 1.2);
            int bz = (int) Math.floor(center.z + rz);

            // Samples are not de-duplicated, so the same block can be chosen more than once in one
            // tick.
            breakBlock(world, bx, by, bz, sourceRef, commandBuffer);
        }
    }

    /**
     * Breaks one block, using the black hole entity as the source, through the same harvest path a
     * player break uses.
     */
    private void breakBlock(@Nonnull World world,
                            int x, int y, int z,
                            @Nullable Ref<EntityStore> sourceRef,
                            @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        // Ignore invalid y levels
        if (y < 0 || y >= 320)
            return;

        // Once the black hole entity's ref is no longer valid, no blocks are broken.
        if (sourceRef == null || !sourceRef.isValid()) {
            return;
        }

        // Grab the target section reference for the specific block.
        Ref<ChunkStore> sectionReference = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        // Blocks whose chunk section is missing or invalid are skipped silently.
        if (sectionReference == null || !sectionReference.isValid()) {
            return;
        }

        // Perform the block break the same way a player harvest would.
        BlockHarvestUtils.performBlockBreak(
            sourceRef,
            null,
            new Vector3i(x, y, z),
            SAFE_BLACK_HOLE_BREAK_SETTINGS,
            sectionReference,
            commandBuffer,
            world.getChunkStore().getStore()
        );
    }

    /**
     * Applies attraction force by adding a velocity instruction to the entity.
     * 
     * @param entityRef the entity to affect
     * @param entityPos the entity's current position
     * @param blackHoleCenter the center of the black hole
     * @param distance distance to black hole center (already calculated)
     * @param attractionForce the force magnitude
     * @param store entity store
     */
    private void applyAttractionForce(
            @Nonnull Ref<EntityStore> entityRef,
            @Nonnull Vector3d entityPos,
            @Nonnull Vector3d blackHoleCenter,
            double distance,
            double attractionForce,
            @Nonnull ComponentAccessor<EntityStore> store) {
        
        // Get the velocity component
        Velocity velocity = store.getComponent(entityRef, Velocity.getComponentType());
        // Without a Velocity component the entity cannot be pulled, so the method does nothing.
        if (velocity == null) {
            return;
        }

        // Calculate direction from entity to black hole center
        double dx = blackHoleCenter.x - entityPos.x;
        double dy = blackHoleCenter.y - entityPos.y;
        double dz = blackHoleCenter.z - entityPos.z;
        
        // Avoid division by zero if at center
        if (distance < 0.1) {
            // Clamping keeps invDist at most 10, so an entity sitting on the center receives a
            // bounded vector rather than an infinite or NaN one.
            distance = 0.1;
        }

        // Closer = stronger pull for more dramatic effect
        double dynamicAttraction = attractionForce;
        if (distance < 5.0) {
            // With attractionForce 0.5, an entity 3 blocks away gets a pull of 1.0, while one 8
            // blocks away gets 0.5.
            dynamicAttraction *= 2.0; // Double the pull when very close
        }

        // Normalize and apply force
        double invDist = 1.0 / distance;
        // dx times invDist is the unit direction, so the vector's length equals dynamicAttraction
        // whenever distance was not clamped. For an entity 4 blocks along +x with force 0.5
        // doubled to 1.0, x becomes -1.0.
        float normalizedX = (float) (dx * invDist * dynamicAttraction);
        float normalizedY = (float) (dy * invDist * dynamicAttraction);
        
        // Apply a small constant upward force to prevent entities from falling to their death
        if (normalizedY < 0.2f) {
            // Any vertical component below 0.2 is raised by 0.2. A downward pull of -0.6 becomes
            // -0.4 and 0.1 becomes 0.3, while values of 0.2 or more are left unchanged.
            normalizedY += 0.2f;
        }
        float normalizedZ = (float) (dz * invDist * dynamicAttraction);

        // Add the pull to the entity's velocity
        if (!Float.isNaN(normalizedX) && !Float.isNaN(normalizedY) && !Float.isNaN(normalizedZ)) {
            // The instruction uses Add, so the pull stacks on the entity's existing velocity each
            // tick instead of replacing it.
            velocity.addInstruction(
                new Vector3d(normalizedX, normalizedY, normalizedZ),
                null,
                ChangeVelocityType.Add
            );
        }
    }

    /**
     * Applies damage to an entity using Hytale's damage system.
     */
    private void applyDamage(
            @Nonnull Ref<EntityStore> targetRef,
            @Nonnull Ref<EntityStore> sourceRef,
            float damagePerTick,
            @Nonnull CommandBuffer<EntityStore> commandBuffer) {
        try {
            // The amount is not scaled by dt, so total damage over a lifetime grows with the
            // number of ticks rather than with elapsed time.
            Damage damage = new Damage(
                new Damage.EntitySource(sourceRef),
                DamageCause.PHYSICAL,
                damagePerTick
            );

            // Failures are logged here rather than thrown, so the next entity in tick still gets
            // processed.
            DamageSystems.executeDamage(targetRef, commandBuffer, damage);
        } catch (Exception e) {
            LOGGER.atWarning().log("Failed to apply black hole damage: %s", e.getMessage());
        }
    }

    /**
     * Spawns the black hole particle effect for nearby players using the visual effect asset.
     * Scales particles based on remaining lifetime to reflect energy depletion.
     */
    private void spawnParticles(
            @Nonnull Vector3d center,
            @Nonnull BlackHoleComponent blackHole,
            @Nonnull ComponentAccessor<EntityStore> store) {
        try {
            SpatialResource<Ref<EntityStore>, EntityStore> playerSpatialResource =
                    store.getResource(EntityModule.get().getPlayerSpatialResourceType());

            List<Ref<EntityStore>> playersInRange = new ObjectArrayList<>();
            // Only players within 75 blocks of the center are collected, and only they receive the
            // effect.
            playerSpatialResource.getSpatialStructure().collect(center, 75.0, playersInRange);

            if (playersInRange.isEmpty()) {
                return;
            }

            // Skip spawning particles when black hole is nearly expired (last 5% of lifetime)
            float remainingPercent = blackHole.getRemainingTimePercent();
            // Below 5 percent of lifetime remaining, nothing is spawned at all.
            if (remainingPercent < 0.05f) {
                return;
            }

            // Calculate scale based on remaining lifetime
            // At full lifetime: 3.0 scale (large bright energy)
            // At 50% lifetime: 1.5 scale
            // At 25% lifetime: 0.75 scale
            // At near expiry: 0.5 scale (minimum)
            float scaleMultiplier = BlackHoleComponent.PARTICLE_SCALE * remainingPercent;
            // Remaining 1.0 gives 3.0, remaining 0.4 gives 1.2, and remaining 0.1 gives 0.3, which
            // is raised to the 0.5 floor.
            float finalScale = Math.max(0.5f, Math.min(scaleMultiplier, 5.0f)); // Clamp between 0.5 and 5.0

            // The effect is centered 1.2 above the stored center, the same height offset used when
            // sampling blocks to break.
            ParticleUtil.spawnParticleEffect(
                    BlackHoleComponent.PARTICLE_SYSTEM,
                    center.x,
                    center.y + 1.2,
                    center.z,
                    0.0f,
                    0.0f,
                    0.0f,
                    finalScale,       // PARTICLE SIZE - scales with lifetime remaining
                    null,
                    null,
                    playersInRange,
                    store
            );
        } catch (Exception e) {
            // Logged only at fine level. tick marks particles as spawned regardless of this
            // failure.
            LOGGER.atFine().log("Failed to spawn black hole particles: %s", e.getMessage());
        }
    }
}
