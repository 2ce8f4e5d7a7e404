/*
 * Holds one active black hole attached to a player entity: its owner id, spawn point, elapsed
 * time, duration and the settings it was built with. The saved fields are a string and plain
 * doubles. The UUID and Vector3d forms are transient caches that the getters rebuild on demand and
 * the setters clear, so the codec can write one value at a time without leaving a stale cached
 * value. Time moves only through tickElapsed. isExpired and getRemainingTimePercent compare
 * elapsed seconds with the duration in milliseconds.
 */
package fendarix.wonderweapon.weapon.sword.quasarcosmic;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

/**
 * ECS Component lưu trữ thông tin về black hole đang active.
 * Được gắn vào player khi BlackHoleInteraction chạy.
 *
 * VFX: Quasar_Cosmic_Black_Hole1, scale 3.0
 */
public class BlackHoleComponent implements Component<EntityStore> {

    /**
     * Static slot shared by all instances; getComponentType returns null until setComponentType
     * has been called.
     */
    private static ComponentType<EntityStore, BlackHoleComponent> COMPONENT_TYPE;

    /**
     * settings and particlesSpawned are not encoded, so a decoded component carries
     * BlackHoleSettings.DEFAULT and particlesSpawned false, whatever it had when saved.
     */
    public static final BuilderCodec<BlackHoleComponent> CODEC =
            BuilderCodec.builder(BlackHoleComponent.class, BlackHoleComponent::new)
                    .append(new KeyedCodec<>("OwnerUuid", Codec.STRING),
                            BlackHoleComponent::setOwnerUuidString,
                            BlackHoleComponent::getOwnerUuidString).add()
                    .append(new KeyedCodec<>("SpawnX", Codec.DOUBLE),
                            BlackHoleComponent::setSpawnX,
                            BlackHoleComponent::getSpawnX).add()
                    .append(new KeyedCodec<>("SpawnY", Codec.DOUBLE),
                            BlackHoleComponent::setSpawnY,
                            BlackHoleComponent::getSpawnY).add()
                    .append(new KeyedCodec<>("SpawnZ", Codec.DOUBLE),
                            BlackHoleComponent::setSpawnZ,
                            BlackHoleComponent::getSpawnZ).add()
                    .append(new KeyedCodec<>("ElapsedSeconds", Codec.FLOAT),
                            BlackHoleComponent::setElapsedSeconds,
                            BlackHoleComponent::getElapsedSeconds).add()
                    .append(new KeyedCodec<>("DurationMs", Codec.LONG),
                            BlackHoleComponent::setDurationMs,
                            BlackHoleComponent::getDurationMs).add()
                    .build();

    private String ownerUuidString;
    private double spawnX;
    private double spawnY;
    private double spawnZ;
    private float elapsedSeconds;
    private long durationMs;
    private transient UUID ownerUuid;
    private transient Vector3d spawnPosition;
    private transient boolean particlesSpawned = false;
    private transient BlackHoleSettings settings = BlackHoleSettings.DEFAULT;

    // Constants
    public static final String PARTICLE_SYSTEM = "Quasar_Cosmic_Black_Hole1";
    public static final float PARTICLE_SCALE = 3.0F; // scale 3.0

    /**
     * Default constructor (used by the codec)
     */
    public BlackHoleComponent() {
    }

    /**
     * Creates a new black hole component
     */
    public BlackHoleComponent(@Nonnull UUID ownerUuid, @Nonnull Vector3d spawnPosition, long durationMs,
                              @Nonnull BlackHoleSettings settings) {
        this.ownerUuid = ownerUuid;
        this.ownerUuidString = ownerUuid.toString();
        // Copied into a new vector, so later changes to the caller's vector do not move the black
        // hole.
        this.spawnPosition = new Vector3d(spawnPosition.x, spawnPosition.y, spawnPosition.z);
        this.spawnX = spawnPosition.x;
        this.spawnY = spawnPosition.y;
        this.spawnZ = spawnPosition.z;
        this.elapsedSeconds = 0;
        this.durationMs = durationMs;
        this.settings = settings;
    }

    public String getOwnerUuidString() {
        return ownerUuidString;
    }

    public void setOwnerUuidString(String ownerUuidString) {
        this.ownerUuidString = ownerUuidString;
        // Clears the cached UUID so the next getOwnerUuid parses the new string.
        this.ownerUuid = null;
    }

    public double getSpawnX() {
        return spawnX;
    }

    public void setSpawnX(double spawnX) {
        this.spawnX = spawnX;
        // Clearing the cached vector makes getSpawnPosition rebuild it from all three doubles, so
        // decoding X, Y and Z one at a time never leaves a half-updated position.
        this.spawnPosition = null;
    }

    public double getSpawnY() {
        return spawnY;
    }

    public void setSpawnY(double spawnY) {
        this.spawnY = spawnY;
        this.spawnPosition = null;
    }

    public double getSpawnZ() {
        return spawnZ;
    }

    public void setSpawnZ(double spawnZ) {
        this.spawnZ = spawnZ;
        this.spawnPosition = null;
    }

    public float getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void setElapsedSeconds(float elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

    /**
     * The caller supplies seconds per tick. Nothing clamps the value, so elapsedSeconds keeps
     * growing past the duration until the component is removed.
     */
    public void tickElapsed(float deltaTime) {
        this.elapsedSeconds += deltaTime;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public UUID getOwnerUuid() {
        // Parses lazily and caches the result. The method stays null only when no string was ever
        // set.
        if (ownerUuid == null && ownerUuidString != null) {
            try {
                this.ownerUuid = UUID.fromString(ownerUuidString);
            } catch (IllegalArgumentException e) {
                // A malformed saved string falls back to new UUID(0, 0) instead of throwing, so
                // this getter never fails on bad data.
                this.ownerUuid = new UUID(0, 0);
            }
        }
        return ownerUuid;
    }

    public Vector3d getSpawnPosition() {
        if (spawnPosition == null) {
            // Callers receive the cached instance itself. Changes to it are not written back to
            // spawnX/Y/Z, which are the values the codec saves.
            this.spawnPosition = new Vector3d(spawnX, spawnY, spawnZ);
        }
        return spawnPosition;
    }

    public BlackHoleSettings getSettings() {
        return settings;
    }

    public boolean isExpired() {
        // Seconds are scaled to milliseconds before the compare. For example, with durationMs
        // 2000, 1.5 s gives 1500 and the black hole is not expired, while 2.0 s gives 2000 and it
        // is. A duration of 0 or less is expired at once.
        return (elapsedSeconds * 1000.0F) >= durationMs;
    }

    public float getRemainingTimePercent() {
        // Returns a fraction from 0 to 1, not 0 to 100. Guarding durations of 0 or less avoids a
        // division by zero.
        if (durationMs <= 0) return 0;
        float elapsed = elapsedSeconds * 1000.0F;
        // For example, 0.5 s into 2000 ms gives 1 - 500/2000 = 0.75. Past expiry the value would
        // go negative, so it is clamped to 0.
        return Math.max(0, 1.0F - (elapsed / (float) durationMs));
    }

    public boolean hasParticlesSpawned() {
        return particlesSpawned;
    }

    public void setParticlesSpawned(boolean particlesSpawned) {
        this.particlesSpawned = particlesSpawned;
    }

    public static ComponentType<EntityStore, BlackHoleComponent> getComponentType() {
        return COMPONENT_TYPE;
    }

    public static void setComponentType(ComponentType<EntityStore, BlackHoleComponent> type) {
        COMPONENT_TYPE = type;
    }

    @Override
    public Component<EntityStore> clone() {
        // Copies the saved fields and shares the settings record. The UUID and vector caches stay
        // null and are rebuilt on first access, and particlesSpawned starts false in the copy.
        BlackHoleComponent clone = new BlackHoleComponent();
        clone.ownerUuidString = this.ownerUuidString;
        clone.spawnX = this.spawnX;
        clone.spawnY = this.spawnY;
        clone.spawnZ = this.spawnZ;
        clone.elapsedSeconds = this.elapsedSeconds;
        clone.durationMs = this.durationMs;
        clone.settings = this.settings;
        return clone;
    }
}
