/*
 * Spawns a black hole at the player's current position by attaching a BlackHoleComponent to the
 * player. On each first run it reads the player's transform and UUID. It then snapshots the
 * current tunable fields into a new BlackHoleSettings and queues the attach on the command buffer,
 * replacing any black hole already attached. Each decoded instance registers itself with
 * TuningRegistry, and applyTuning later rewrites its fields through the same TUNABLE_FIELDS list.
 * Because settings are copied per run, tuning changes affect only black holes spawned afterwards.
 */
package fendarix.wonderweapon.weapon.sword.quasarcosmic;

import com.google.gson.JsonPrimitive;
import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.InteractionContext;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.CooldownHandler;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.SimpleInstantInteraction;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.tuning.Tunable;
import fendarix.wonderweapon.tuning.TunableField;
import fendarix.wonderweapon.tuning.TuningRegistry;

/**
 * Interaction gắn Black Hole tại vị trí player (BlackHoleComponent).
 * Thời lượng mặc định 2s
 * (hút entity + phá block theo các tunable trong BlackHoleSettings).
 */
public class BlackHoleInteraction extends SimpleInstantInteraction implements Tunable {

    private static final HytaleLogger LOGGER = FendaRixLogger.get();
    /**
     * Weapon name under which afterDecode registers these tunables with the registry.
     */
    private static final String WEAPON = "Quasar_Cosmic";

    /**
     * Each entry pairs a tuning name and unit with getter and setter lambdas on this class. Both
     * registration and applyTuning go through this list, so a new tunable must appear here as well
     * as in the codec to be both loaded and live-tuned.
     */
    private static final List<TunableField<BlackHoleInteraction>> TUNABLE_FIELDS = List.of(
            TunableField.ofLong("Signature_Black_Hole_Duration", "Milliseconds", i -> i.durationMs, (i, v) -> i.durationMs = v),
            TunableField.ofFloat("Signature_Black_Hole_Attraction_Radius", "Blocks", i -> i.attractionRadius, (i, v) -> i.attractionRadius = v),
            TunableField.ofFloat("Signature_Black_Hole_Attraction_Force", "Force", i -> i.attractionForce, (i, v) -> i.attractionForce = v),
            TunableField.ofFloat("Signature_Black_Hole_Damage_Radius", "Blocks", i -> i.damageRadius, (i, v) -> i.damageRadius = v),
            TunableField.ofFloat("Signature_Black_Hole_Damage_Per_Tick", "Damage", i -> i.damagePerTick, (i, v) -> i.damagePerTick = v),
            TunableField.ofBoolean("Signature_Block_Break", "Enabled", i -> i.breakBlocks, (i, v) -> i.breakBlocks = v),
            TunableField.ofFloat("Signature_Block_Break_Radius", "Blocks", i -> i.blockBreakRadius, (i, v) -> i.blockBreakRadius = v)
    );

    /**
     * Keys absent from the asset keep the field initializers below. afterDecode runs after every
     * key is applied, so the registry receives the decoded values, not the defaults.
     */
    public static final BuilderCodec<BlackHoleInteraction> CODEC =
            BuilderCodec.builder(BlackHoleInteraction.class,
                            BlackHoleInteraction::new,
                            SimpleInstantInteraction.CODEC)
                    .append(new KeyedCodec<>("DurationMs", Codec.LONG),
                            BlackHoleInteraction::setDurationMs,
                            BlackHoleInteraction::getDurationMs).add()
                    .append(new KeyedCodec<>("AttractionRadius", Codec.FLOAT), (i, v) -> i.attractionRadius = v, i -> i.attractionRadius)
                    .documentation("Entities within this many blocks are pulled in.").add()
                    .append(new KeyedCodec<>("AttractionForce", Codec.FLOAT), (i, v) -> i.attractionForce = v, i -> i.attractionForce)
                    .documentation("Pull strength applied every tick. Doubled within 5 blocks.").add()
                    .append(new KeyedCodec<>("DamageRadius", Codec.FLOAT), (i, v) -> i.damageRadius = v, i -> i.damageRadius)
                    .documentation("Entities within this many blocks take damage.").add()
                    .append(new KeyedCodec<>("DamagePerTick", Codec.FLOAT), (i, v) -> i.damagePerTick = v, i -> i.damagePerTick)
                    .documentation("Physical damage dealt to entities inside the damage radius.").add()
                    .append(new KeyedCodec<>("BreakBlocks", Codec.BOOLEAN), (i, v) -> i.breakBlocks = v, i -> i.breakBlocks)
                    .documentation("Whether the black hole breaks nearby blocks.").add()
                    .append(new KeyedCodec<>("BlockBreakRadius", Codec.FLOAT), (i, v) -> i.blockBreakRadius = v, i -> i.blockBreakRadius)
                    .documentation("Radius where blocks can be broken.").add()
                    .afterDecode(i -> TuningRegistry.registerMechanic(i, WEAPON, TUNABLE_FIELDS))
                    .build();

    /** Durasi black hole dalam milidetik */
    private long durationMs = 2000L;

    /** Defaults come from BlackHoleSettings.DEFAULT — the one place they are tuned. */
    private float attractionRadius = BlackHoleSettings.DEFAULT.attractionRadius();
    private float attractionForce = BlackHoleSettings.DEFAULT.attractionForce();
    private float damageRadius = BlackHoleSettings.DEFAULT.damageRadius();
    private float damagePerTick = BlackHoleSettings.DEFAULT.damagePerTick();
    private boolean breakBlocks = BlackHoleSettings.DEFAULT.breakBlocks();
    private float blockBreakRadius = BlackHoleSettings.DEFAULT.blockBreakRadius();

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    @Override
    public void applyTuning(@Nonnull String section, @Nonnull Map<String, JsonPrimitive> values) {
        // Writes into this instance's fields only. Components already attached keep the settings
        // they were built with.
        TunableField.writeSection(this, TUNABLE_FIELDS, section, values);
    }

    @Override
    protected void firstRun(
            @Nonnull InteractionType type,
            @Nonnull InteractionContext context,
            @Nonnull CooldownHandler cooldownHandler) {

        // Any exception is caught and only its message is logged as a warning. A failure therefore
        // attaches nothing and does not propagate out of the interaction.
        try {
            Ref<EntityStore> source = context.getEntity();
            CommandBuffer<EntityStore> commandBuffer = context.getCommandBuffer();

            // Without a command buffer or a live source entity there is nothing to attach to, so
            // the method returns without logging.
            if (commandBuffer == null || !source.isValid()) {
                return;
            }

            // Lấy world từ entity store
            EntityStore entityStore = commandBuffer.getExternalData();
            // This world's entity store is captured below and used inside the deferred task, not
            // the command buffer.
            World world = entityStore.getWorld();
            if (world == null) {
                return;
            }

            // Lấy vị trí player làm center
            TransformComponent sourceTransform = commandBuffer.getComponent(source, TransformComponent.getComponentType());
            // The transform supplies the center, so without one no black hole is made.
            if (sourceTransform == null) {
                return;
            }

            // Owner
            UUIDComponent sourceUuidComp = commandBuffer.getComponent(source, UUIDComponent.getComponentType());
            // An entity without a UUIDComponent gets a fresh random UUID each run, so the owner id
            // ties to no known entity.
            UUID ownerUuid = sourceUuidComp != null ? sourceUuidComp.getUuid() : UUID.randomUUID();

            // Center là vị trí player
            Vector3d center = new Vector3d(sourceTransform.getPosition());

            // Tạo settings từ các tunable
            BlackHoleSettings settings = new BlackHoleSettings(
                attractionRadius,
                attractionForce,
                damageRadius,
                damagePerTick,
                breakBlocks,
                blockBreakRadius
            );

            // Tạo component với settings
            BlackHoleComponent blackHoleComponent = new BlackHoleComponent(
                    ownerUuid,
                    center,
                    durationMs,
                    settings
            );

            // Captured outside the lambda, so the deferred task writes to this world's store even
            // though it runs later.
            Store<EntityStore> store = world.getEntityStore().getStore();
            ComponentType<EntityStore, BlackHoleComponent> compType = BlackHoleComponent.getComponentType();

            // Deferred until the command buffer runs it
            commandBuffer.run(buffer -> {
                // Checked again because the entity can be removed between queuing and running this
                // task.
                if (!source.isValid()) {
                    return;
                }

                LOGGER.atFine().log("BlackHole spawn triggered at %s", center);

                // Xóa component cũ nếu có (tránh stack nhiều black hole)
                if (store.getComponent(source, compType) != null) {
                    // Removing before adding keeps at most one black hole per player. A recast
                    // discards the old one and restarts timing at elapsedSeconds 0 from the new
                    // center.
                    store.removeComponent(source, compType);
                }

                // Attach component vào player
                store.addComponent(source, compType, blackHoleComponent);
            });

        } catch (Exception e) {
            LOGGER.atWarning().log("Error executing BlackHoleInteraction: %s", e.getMessage());
        }
    }
}
