/*
 * Spawns a Moonlight Garden deployable under the casting entity and registers a matching buff
 * volume that carries echo and chain settings. After decoding, the garden's radius and height are
 * read out of the deployable config, and the echo fields are registered with the tuning registry.
 * At cast time the position is first snapped down to the ground. Next, any garden recorded on the
 * caster's EclipseboundComponent is cleared, and the new deployable is spawned and recorded there.
 * The volume is then registered at that position with the config's live duration, and cast
 * particles are sent to nearby players. Failures either return quietly or are caught and logged as
 * warnings.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.builtin.deployables.DeployablesUtils;
import com.hypixel.hytale.builtin.deployables.component.DeployableOwnerComponent;
import com.hypixel.hytale.builtin.deployables.config.DeployableConfig;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.spatial.SpatialResource;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.asset.type.particle.config.WorldParticle;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.modules.projectile.component.GroundFollowProjectile;
import com.hypixel.hytale.server.core.universe.world.ParticleUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.bson.BsonDocument;
import org.bson.BsonValue;
import org.joml.Vector3d;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

public class SpawnMoonlightGardenInteraction extends SimpleInstantInteraction implements Tunable {
	private static final HytaleLogger LOGGER = FendaRixLogger.get();
	private static final WorldParticle CAST_PARTICLE = new WorldParticle("Moonlight_Garden_Spawn", null, 0.7F, null, null);
	private static final double CAST_PARTICLE_VIEW_DISTANCE = 150.0D;
	/**
	 * These fallbacks shape the volume when the config is null or its encoded form lacks a numeric
	 * StartRadius or Height.
	 */
	private static final float FALLBACK_GARDEN_RADIUS = 26.5F;
	private static final float FALLBACK_GARDEN_HEIGHT = 9.0F;
	/**
	 * Largest drop, in blocks, passed to the ground search below the caster's feet.
	 */
	private static final int GROUND_SNAP_MAX_DROP = 64;
	private static final String WEAPON = "Eclipsebound";
	/**
	 * Tuning covers only the five echo fields; the config and the garden radius and height derived
	 * from it are not tunable.
	 */
	private static final List<TunableField<SpawnMoonlightGardenInteraction>> TUNABLE_FIELDS = List.of(
			TunableField.ofFloat("Echo_Hit_Percentage", "Percent", i -> i.echoPercent, (i, v) -> i.echoPercent = v),
			TunableField.ofFloat("Echo_Hit_Chained_Percentage", "Percent", i -> i.chainPercent, (i, v) -> i.chainPercent = v),
			TunableField.ofInt("Echo_Chain_Max_Targets", "Count", i -> i.chainMaxTargets, (i, v) -> i.chainMaxTargets = v),
			TunableField.ofInt("Echo_Hits_Per_Echo", "Count", i -> i.hitsPerEcho, (i, v) -> i.hitsPerEcho = v),
			TunableField.ofFloat("Echo_Chain_Radius", "Blocks", i -> i.chainRadius, (i, v) -> i.chainRadius = v));

	public static final BuilderCodec<SpawnMoonlightGardenInteraction> CODEC = BuilderCodec.builder(SpawnMoonlightGardenInteraction.class,
					SpawnMoonlightGardenInteraction::new, SimpleInstantInteraction.CODEC)
			.append(new KeyedCodec<>("Config", DeployableConfig.CODEC), SpawnMoonlightGardenInteraction::setConfig, SpawnMoonlightGardenInteraction::getConfig)
			.documentation("The garden deployable (determines radius and height of the buff).")
			.add()
			.append(new KeyedCodec<>("EchoPercent", Codec.FLOAT), (i, v) -> i.echoPercent = v, i -> i.echoPercent)
			.documentation("Percentage of the original hit that is echoed on to the same target.")
			.add()
			.append(new KeyedCodec<>("ChainPercent", Codec.FLOAT), (i, v) -> i.chainPercent = v, i -> i.chainPercent)
			.documentation("Percentage of the previous hit that is echoed on to a chained target.")
			.add()
			.append(new KeyedCodec<>("ChainMaxTargets", Codec.INTEGER), (i, v) -> i.chainMaxTargets = v, i -> i.chainMaxTargets)
			.documentation("How many nearby targets an echo chains to.")
			.add()
			.append(new KeyedCodec<>("HitsPerEcho", Codec.INTEGER), (i, v) -> i.hitsPerEcho = v, i -> i.hitsPerEcho)
			.documentation("How many hits trigger an echo.")
			.add()
			.append(new KeyedCodec<>("ChainRadius", Codec.FLOAT), (i, v) -> i.chainRadius = v, i -> i.chainRadius)
			.documentation("How far from the hit target an echo can chain, in blocks.")
			.add()
			.afterDecode(SpawnMoonlightGardenInteraction::afterDecode)
			.build();
	private DeployableConfig config;
	private float echoPercent = 50.0F;
	private float chainPercent = 25.0F;
	private int chainMaxTargets = 1;
	private int hitsPerEcho = 2;
	private float chainRadius = 10.0F;
	/**
	 * These two are derived from the config in readGardenShape rather than decoded from keys of
	 * their own.
	 */
	private float gardenRadius = FALLBACK_GARDEN_RADIUS;
	private float gardenHeight = FALLBACK_GARDEN_HEIGHT;

	public DeployableConfig getConfig() {
		return this.config;
	}

	public void setConfig(DeployableConfig config) {
		this.config = config;
	}

	/**
	 * The shape is read first, so the instance handed to the tuning registry already carries its
	 * config-derived radius and height.
	 */
	private void afterDecode() {
		readGardenShape();
		TuningRegistry.registerMechanic(this, WEAPON, TUNABLE_FIELDS);
	}

	// Takes the garden's radius and height from the encoded deployable config, keeping the fallbacks otherwise.
	private void readGardenShape() {
		if (this.config == null) {
			return;
		}
		// The config is encoded back to BSON and the StartRadius and Height keys are read from the
		// resulting document. Any numeric BSON type is accepted and narrowed to float, so an
		// encoded int 30 becomes 30.0, while a missing or non-numeric key keeps the earlier value.
		BsonValue encoded = DeployableConfig.CODEC.encode(this.config, new ExtraInfo());
		if (!encoded.isDocument()) {
			return;
		}
		BsonDocument document = encoded.asDocument();
		BsonValue radius = document.get("StartRadius");
		BsonValue height = document.get("Height");
		if (radius != null && radius.isNumber()) {
			this.gardenRadius = (float) radius.asNumber().doubleValue();
		}
		if (height != null && height.isNumber()) {
			this.gardenHeight = (float) height.asNumber().doubleValue();
		}
	}

	@Override
	public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
		TunableField.writeSection(this, TUNABLE_FIELDS, section, values);
	}

	@Override
	protected void firstRun(@Nonnull InteractionType type, @Nonnull InteractionContext context, @Nonnull CooldownHandler cooldownHandler) {
		try {
			Ref<EntityStore> source = context.getEntity();
			CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();
			// Without a command buffer or a valid caster, the run returns with no log and no
			// change to the interaction state.
			if (commandBuffer == null || !source.isValid()) {
				return;
			}

			if (this.config == null) {
				LOGGER.atWarning().log("Config is null");
				return;
			}

			World world = commandBuffer.getExternalData().getWorld();

			TransformComponent transform = commandBuffer.getComponent(source, TransformComponent.getComponentType());
			if (transform == null) {
				return;
			}

			Store<EntityStore> store = world.getEntityStore().getStore();
			Vector3d pos = transform.getPosition();
			// snapToGround writes y into the vector it receives, so it gets a copy rather than the
			// vector returned by the transform.
			Vector3d spawnPos = snapToGround(world, new Vector3d(pos));
			Rotation3f rotation = new Rotation3f(0, 0, 0);

			EclipseboundComponent eclipsebound = commandBuffer.getComponent(source, EclipseboundComponent.TYPE);
			if (eclipsebound != null) {
				// This must run before moonlightGardenRef is overwritten below, since it reads the
				// previous reference from that field. Without the component, the garden still
				// spawns but is not recorded.
				clearStaleGarden(commandBuffer, source, store, eclipsebound);
			}

			Ref<EntityStore> garden = DeployablesUtils.spawnDeployable(commandBuffer, store, this.config, source, spawnPos, rotation, "UP");
			if (eclipsebound != null) {
				eclipsebound.moonlightGardenRef = garden;
			}
			// The five echo values are passed as primitives, so the registered volume keeps the
			// values read at spawn time. Tuning applied later reaches only gardens spawned after
			// it.
			EchoSettings echoSettings = new EchoSettings(echoPercent, chainPercent, chainMaxTargets, hitsPerEcho, chainRadius);
			// The volume receives the caster, the snapped spawn position, the radius and height
			// derived from the config, and the deployable's live duration.
			MoonlightGardenVolume.register(source, spawnPos, this.gardenRadius, this.gardenHeight, this.config.getLiveDuration(), echoSettings, store);
			spawnCastParticles(spawnPos, store, commandBuffer);
			LOGGER.atFine().log("Moonlight Garden spawned");
		} catch (Exception e) {
			LOGGER.atWarning().log("SpawnMoonlightGarden failed to spawn: " + e.getMessage());
		}
	}

	@Nonnull
	private static Vector3d snapToGround(@Nonnull World world, @Nonnull Vector3d position) {
		// Worked case: feet at y 70.6 give a footY of 70. Ground found at 65 moves the spawn to y
		// 65, while ground at 70 or higher, or Integer.MIN_VALUE for no ground found, leaves the
		// position untouched. Only y changes; x and z keep their unfloored values.
		int footY = (int) Math.floor(position.y());
		int groundY = GroundFollowProjectile.findGroundBelow(world, (int) Math.floor(position.x()), footY, (int) Math.floor(position.z()), GROUND_SNAP_MAX_DROP);
		if (groundY == Integer.MIN_VALUE || groundY >= footY) {
			return position;
		}
		position.y = groundY;
		return position;
	}

	private static void spawnCastParticles(@Nonnull Vector3d position, @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer) {
		SpatialResource<Ref<EntityStore>, EntityStore> playerSpatialResource = store.getResource(EntityModule.get().getPlayerSpatialResourceType());
		// The viewer list is a thread-local list that collect fills with every player within 150
		// blocks of the spawn point, and only those players are sent the particle.
		List<Ref<EntityStore>> viewers = SpatialResource.getThreadLocalReferenceList();
		playerSpatialResource.getSpatialStructure().collect(position, CAST_PARTICLE_VIEW_DISTANCE, viewers);
		ParticleUtil.spawnParticleEffect(CAST_PARTICLE, position, 0.0F, 1.0F, 1.0F, null, viewers, commandBuffer);
	}

	// Forgets the previous garden and deregisters it from the owner unless it is still alive in this store.
	private void clearStaleGarden(@Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Ref<EntityStore> source, @Nonnull Store<EntityStore> store, @Nonnull EclipseboundComponent eclipsebound) {
		Ref<EntityStore> previous = eclipsebound.moonlightGardenRef;
		if (previous == null) {
			return;
		}
		// The record is cleared in every branch past this point, so even a garden that is still
		// alive stops being tracked here; the caller then stores the new one.
		eclipsebound.moonlightGardenRef = null;
		// A reference that is valid in another store, or no longer valid at all, falls through to
		// deregistration.
		if (previous.isValid() && previous.getStore() == store) {
			return;
		}
		DeployableOwnerComponent owner = commandBuffer.getComponent(source, DeployableOwnerComponent.getComponentType());
		if (owner == null) {
			return;
		}
		// The previous garden is deregistered under this interaction's current config id, not
		// under an id stored with that garden.
		owner.deRegisterDeployable(this.config.getId(), previous);
	}
}
