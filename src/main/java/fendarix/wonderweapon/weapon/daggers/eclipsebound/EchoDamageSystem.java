/*
 * Inspects combat damage from an attacker that has the Moonlight_Garden_Buff effect, holds an
 * Eclipsebound weapon and carries EchoSettings. On every Nth such hit it adds echo damage to the
 * victim and chain damage to nearby entities. handle runs the gate checks and advances the
 * per-attacker counter in hitCounts, then queues the extra Damage through the command buffer and
 * spawns particles and a sound. All extra damage uses EchoSource, which handle rejects first, so
 * echo and chain hits never count toward or start further echoes. hitCounts is the only state
 * shared between calls, and it is pruned of invalid refs once it grows.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.SystemGroup;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.math.util.TrigMathUtil;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.asset.type.particle.config.WorldParticle;
import com.hypixel.hytale.server.core.entity.damage.DamageDataComponent;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.Damage;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageEventSystem;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageSourceType;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.SoundUtil;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.TargetUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector4d;

import fendarix.wonderweapon.shared.AssetIndexUtil;

public class EchoDamageSystem extends DamageEventSystem {
    private static final WorldParticle ECHO_HIT_PARTICLE = new WorldParticle("Echo_Hit", null, 1.0f, null, null);
    private static final WorldParticle ECHO_CHAIN_PARTICLE = new WorldParticle("Echo_Chain", null, 1.0f, null, null);

    private static final double CHAIN_PARTICLES_PER_BLOCK = 10.0D;
    private static final double CHAIN_OFFSET_RANGE = 0.25D;
    private static final double PARTICLE_VIEW_DISTANCE = 75.0D;
    private static final String ECHO_SFX = "SFX_Skeleton_Mage_Spellbook_Impact";
    private static final float ECHO_SFX_PITCH = 12f;
    private static final int HIT_COUNT_CLEANUP_THRESHOLD = 20;

    /**
     * Running hit totals per attacker. They are never reset, only checked modulo hitsPerEcho, and
     * entries leave only when purgeInvalidHitCounts finds the ref invalid.
     */
    private final Map<Ref<EntityStore>, Integer> hitCounts = new ConcurrentHashMap<>();

    @Override
    @Nonnull
    public Set<Dependency<EntityStore>> getDependencies() {
        return Set.of();
    }

    @Override
    @Nonnull
    public Query<EntityStore> getQuery() {
        return Archetype.empty();
    }

    @Override
    @Nullable
    public SystemGroup<EntityStore> getGroup() {
        // Runs in the damage module's inspect group; the system never edits the incoming Damage,
        // it only queues new ones.
        return DamageModule.get().getInspectDamageGroup();
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store,
                       @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull Damage damage) {
        if (damage.isCancelled() || damage.getAmount() <= 0.0f) {
            return;
        }

        // Without this check the queued echo and chain damage would pass back through handle and
        // could echo again.
        if (damage.getSource() instanceof EchoSource) {
            return;
        }

        if (damage.getSource().getSourceType() != DamageSourceType.Combat) {
            return;
        }

        if (!(damage.getSource() instanceof Damage.EntitySource entitySource)) {
            return;
        }

        Ref<EntityStore> sourceRef = entitySource.getRef();
        if (!sourceRef.isValid()) {
            return;
        }

        // Integer.MIN_VALUE is the resolver's not-found result here, so an unknown effect disables
        // echoes entirely.
        int buffIndex = AssetIndexUtil.resolveEffectIndex(MoonlightGardenVolume.GARDEN_BUFF_EFFECT_ID);
        if (buffIndex == Integer.MIN_VALUE) {
            return;
        }

        EffectControllerComponent effectController = store.getComponent(sourceRef, EffectControllerComponent.getComponentType());
        if (effectController == null || !effectController.hasEffect(buffIndex)) {
            return;
        }

        if (EclipseboundStateUtil.getHeldEclipsebound(store, sourceRef) == null) {
            return;
        }

        EclipseboundComponent eclipsebound = store.getComponent(sourceRef, EclipseboundComponent.TYPE);
        if (eclipsebound == null || eclipsebound.echoSettings == null) {
            return;
        }

        EchoSettings settings = eclipsebound.echoSettings;

        // The scan runs only while the map holds more than 20 attackers, and it only removes refs
        // that are no longer valid.
        if (hitCounts.size() > HIT_COUNT_CLEANUP_THRESHOLD) {
            purgeInvalidHitCounts();
        }

        // Example with hitsPerEcho 3: counts 1 and 2 return, count 3 echoes, then 6, 9 and so on.
        // A configured 0 or negative value is raised to 1, so every hit echoes and the modulo
        // never divides by zero.
        int count = hitCounts.merge(sourceRef, 1, Integer::sum);
        int threshold = Math.max(1, settings.hitsPerEcho());
        if (count % threshold != 0) {
            return;
        }

        // Settings are percentages: echoPercent 50 on a 20-point hit gives a 10-point echo.
        float echoMultiplier = settings.echoPercent() / 100f;
        float chainMultiplier = settings.chainPercent() / 100f;
        int maxChainTargets = settings.chainMaxTargets();

        Ref<EntityStore> targetRef = archetypeChunk.getReferenceTo(index);

        float echoAmount = damage.getAmount() * echoMultiplier;
        Damage echoDamage = new Damage(new EchoSource(sourceRef), damage.getDamageCauseIndex(), echoAmount);
        // The echo is queued rather than applied at once, and it reuses the original damage cause
        // index.
        commandBuffer.invoke(targetRef, echoDamage);

        spawnEchoEffects(index, archetypeChunk, store, commandBuffer, damage, sourceRef);

        // A chainMaxTargets of 0 or less turns chaining off; the echo on the primary target still
        // happens.
        if (maxChainTargets > 0) {
            applyChainDamage(targetRef, sourceRef, damage, chainMultiplier, maxChainTargets, settings.chainRadius(), store, commandBuffer);
        }
    }

    private void applyChainDamage(Ref<EntityStore> primaryTargetRef, Ref<EntityStore> sourceRef,
                                  Damage originalDamage, float chainMultiplier, int maxChainTargets, double chainRadius,
                                  Store<EntityStore> store,
                                  CommandBuffer<EntityStore> commandBuffer) {
        // Chains out from the primary target's position. Every entity in the sphere is ranked by
        // distance, then the nearest eligible ones, up to maxChainTargets, each take
        // originalDamage times chainMultiplier, computed from the original hit rather than the
        // echo.
        Vector3d targetPos = getEntityPosition(primaryTargetRef, store);
        if (targetPos == null) {
            return;
        }

        List<Ref<EntityStore>> nearbyEntities = new ArrayList<>(TargetUtil.getAllEntitiesInSphere(targetPos, chainRadius, store));
        if (nearbyEntities.isEmpty()) {
            return;
        }

        // Distances are computed once up front so the comparator does not re-read transforms
        // during the sort; unreachable entries get Double.MAX_VALUE and sort last.
        HashMap<Ref<EntityStore>, Double> distances = new HashMap<>(nearbyEntities.size() * 2);
        for (Ref<EntityStore> entityRef : nearbyEntities) {
            distances.put(entityRef, getDistanceTo(entityRef, targetPos, store));
        }
        nearbyEntities.sort(Comparator.comparingDouble(distances::get));

        float chainAmount = originalDamage.getAmount() * chainMultiplier;
        int chained = 0;
        for (Ref<EntityStore> entityRef : nearbyEntities) {
            if (chained >= maxChainTargets) {
                break;
            }
            if (entityRef == null || !entityRef.isValid()) {
                continue;
            }
            // The attacker and the primary target are in the sphere too but are never chained, and
            // skipped entries do not use up the target cap.
            if (entityRef.equals(sourceRef) || entityRef.equals(primaryTargetRef)) {
                continue;
            }

            // Only entities carrying DamageDataComponent are chained to.
            DamageDataComponent damageData = store.getComponent(entityRef, DamageDataComponent.getComponentType());
            if (damageData == null) {
                continue;
            }

            Vector3d entityPos = getEntityPosition(entityRef, store);
            if (entityPos == null) {
                continue;
            }

            Damage chainDamage = new Damage(new EchoSource(sourceRef), originalDamage.getDamageCauseIndex(), chainAmount);
            commandBuffer.invoke(entityRef, chainDamage);

            // The effects are lifted one block above the entity's position, and the link runs from
            // the primary target to this entity.
            spawnEffectsAtPosition(entityPos.x, entityPos.y + 1.0D, entityPos.z, sourceRef, store, commandBuffer);
            spawnChainLink(targetPos, entityPos, store, commandBuffer);

            chained++;
        }
    }

    private void spawnEchoEffects(int index, ArchetypeChunk<EntityStore> archetypeChunk, Store<EntityStore> store,
                                  CommandBuffer<EntityStore> commandBuffer,
                                  Damage damage, Ref<EntityStore> attackerRef) {
        // Placement prefers the hit location stored on the damage and falls back to the victim's
        // transform; if neither exists, nothing is drawn.
        Vector4d hitLocation = damage.getIfPresentMetaObject(Damage.HIT_LOCATION);
        TransformComponent victimTransform = archetypeChunk.getComponent(index, TransformComponent.getComponentType());
        double x;
        double y;
        double z;
        if (hitLocation != null) {
            x = hitLocation.x;
            y = hitLocation.y;
            z = hitLocation.z;
        } else if (victimTransform != null) {
            Vector3d pos = victimTransform.getPosition();
            x = pos.x;
            y = pos.y;
            z = pos.z;
        } else {
            return;
        }

        spawnEffectsAtPosition(x, y, z, attackerRef, store, commandBuffer);
    }

    private void spawnEffectsAtPosition(double x, double y, double z, Ref<EntityStore> attackerRef,
                                        Store<EntityStore> store,
                                        CommandBuffer<EntityStore> commandBuffer) {
        Vector3d hitPos = new Vector3d(x, y, z);
        float angle = 0f;

        if (attackerRef != null && attackerRef.isValid()) {
            TransformComponent sourceTransform = commandBuffer.getComponent(attackerRef, TransformComponent.getComponentType());
            if (sourceTransform != null) {
                Vector3d sourcePos = sourceTransform.getPosition();
                // atan2 of the x and z offsets turns the particle toward the attacker; without an
                // attacker transform the angle stays 0.
                angle = TrigMathUtil.atan2(sourcePos.x - hitPos.x, sourcePos.z - hitPos.z);
            }
        }

        List<Ref<EntityStore>> viewers = collectViewers(hitPos, store);
        ParticleUtil.spawnParticleEffect(ECHO_HIT_PARTICLE, hitPos, angle, 1.0f, 1.0f, null, viewers, commandBuffer);

        int sfxIndex = AssetIndexUtil.resolveSoundIndex(ECHO_SFX);
        if (sfxIndex != Integer.MIN_VALUE) {
            // Plays at volume 5.0 with the fixed ECHO_SFX_PITCH, and is skipped if the sound index
            // cannot be resolved.
            SoundUtil.playSoundEvent3d(sfxIndex, SoundCategory.SFX, hitPos.x, hitPos.y, hitPos.z, 5.0f, ECHO_SFX_PITCH, store);
        }
    }

    private void spawnChainLink(Vector3d from, Vector3d to, Store<EntityStore> store, CommandBuffer<EntityStore> commandBuffer) {
        double distance = from.distance(to);
        // Particle count scales with length at 10 per block, with a floor of 4: a 2.5-block link
        // gets 25 particles and a 0.2-block link gets 4.
        int count = Math.max(4, (int) (distance * CHAIN_PARTICLES_PER_BLOCK));
        Vector3d chainPos = new Vector3d((from.x + to.x) * 0.5D, (from.y + to.y) * 0.5D + 1.0, (from.z + to.z) * 0.5D);
        // Viewers are collected once around the midpoint and reused for every particle on the
        // link.
        List<Ref<EntityStore>> viewers = collectViewers(chainPos, store);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        float angle = TrigMathUtil.atan2(to.x - from.x, to.z - from.z);

        for (int i = 0; i < count; i++) {
            // t = (i+1)/(count+1) keeps particles strictly between the two ends; with 4 particles
            // t is 0.2, 0.4, 0.6 and 0.8. Each point is raised one block and jittered by up to
            // 0.25 on each axis.
            double t = (i + 1.0) / (count + 1.0);
            chainPos.x = from.x + (to.x - from.x) * t + rng.nextDouble(-CHAIN_OFFSET_RANGE, CHAIN_OFFSET_RANGE);
            chainPos.y = from.y + (to.y - from.y) * t + 1.0 + rng.nextDouble(-CHAIN_OFFSET_RANGE, CHAIN_OFFSET_RANGE);
            chainPos.z = from.z + (to.z - from.z) * t + rng.nextDouble(-CHAIN_OFFSET_RANGE, CHAIN_OFFSET_RANGE);
            ParticleUtil.spawnParticleEffect(ECHO_CHAIN_PARTICLE, chainPos, angle, 1.0f, 1.0f, null, viewers, commandBuffer);
        }
    }

    private List<Ref<EntityStore>> collectViewers(Vector3d position, Store<EntityStore> store) {
        // Collects players within PARTICLE_VIEW_DISTANCE of the position into SpatialResource's
        // thread-local reference list instead of a fresh list.
        SpatialResource<Ref<EntityStore>, EntityStore> playerSpatialResource = store.getResource(EntityModule.get().getPlayerSpatialResourceType());
        List<Ref<EntityStore>> viewers = SpatialResource.getThreadLocalReferenceList();
        playerSpatialResource.getSpatialStructure().collect(position, PARTICLE_VIEW_DISTANCE, viewers);
        return viewers;
    }

    @Nullable
    private Vector3d getEntityPosition(Ref<EntityStore> entityRef, Store<EntityStore> store) {
        TransformComponent transform = store.getComponent(entityRef, TransformComponent.getComponentType());
        return transform != null ? transform.getPosition() : null;
    }

    private double getDistanceTo(Ref<EntityStore> entityRef, Vector3d target, Store<EntityStore> store) {
        if (entityRef == null || !entityRef.isValid()) {
            // Returning Double.MAX_VALUE for invalid refs or missing transforms puts those
            // entities at the end of the chain ordering.
            return Double.MAX_VALUE;
        }
        Vector3d pos = getEntityPosition(entityRef, store);
        return pos != null ? pos.distance(target) : Double.MAX_VALUE;
    }

    private void purgeInvalidHitCounts() {
        Iterator<Ref<EntityStore>> it = hitCounts.keySet().iterator();
        while (it.hasNext()) {
            if (!it.next().isValid()) {
                it.remove();
            }
        }
    }

    /**
     * Marker source that still reports the attacker's ref; handle recognises it by type to skip
     * echo-generated damage.
     */
    private static class EchoSource extends Damage.EntitySource {
        public EchoSource(@Nonnull Ref<EntityStore> sourceRef) {
            super(sourceRef);
        }
    }
}
