/*
 * Ties each caster's moonlight garden to a cylindrical trigger volume in the trigger-volume
 * plugin, and turns enter and exit events into a buff on players. register replaces the caster's
 * previous garden, records its world and echo settings in ACTIVE_GARDENS, and only then hands the
 * entry to the manager. On ENTER, onTriggerVolumeEvent reads that map to buff the player and to
 * store the volume id and echo settings on their EclipseboundComponent. The map is static and
 * shared by all worlds, so each entry carries its world name and is pruned by checking staleness
 * against the manager.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

import com.hypixel.hytale.builtin.triggervolumes.EntityTargetType;
import com.hypixel.hytale.builtin.triggervolumes.TriggerVolumesPlugin;
import com.hypixel.hytale.builtin.triggervolumes.effect.TriggerEventType;
import com.hypixel.hytale.builtin.triggervolumes.event.TriggerVolumeEvent;
import com.hypixel.hytale.builtin.triggervolumes.manager.TriggerVolumeManager;
import com.hypixel.hytale.builtin.triggervolumes.manager.VolumeEntry;
import com.hypixel.hytale.builtin.triggervolumes.shape.CylinderShape;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.asset.type.entityeffect.config.EntityEffect;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.time.TimeResource;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

import fendarix.wonderweapon.FendaRixLogger;
import fendarix.wonderweapon.shared.AssetIndexUtil;

public final class MoonlightGardenVolume {
    public static final String GARDEN_BUFF_EFFECT_ID = "Moonlight_Garden_Buff";

    private static final HytaleLogger LOGGER = FendaRixLogger.get();
    private static final String VOLUME_ID_PREFIX = "FendaRix_MoonlightGarden_";
    /**
     * The counter is process-wide and is appended to each id, so every cast gets a new id. This
     * keeps it apart from an earlier entry that may still sit in the manager awaiting destruction.
     */
    private static final AtomicInteger CAST_SEQUENCE = new AtomicInteger();
    /**
     * Added on top of the lifetime, so the volume expires five seconds after the garden's nominal
     * duration.
     */
    private static final long EXPIRY_GRACE_MS = 5_000L;

    private record ActiveGarden(String worldName, EchoSettings echoSettings) {
    }

    // Gardens by volume id, with the world they live in and the caster's echo settings
    private static final Map<String, ActiveGarden> ACTIVE_GARDENS = new ConcurrentHashMap<>();

    private MoonlightGardenVolume() {
    }

    public static void register(
            @Nonnull Ref<EntityStore> ownerRef,
            @Nonnull Vector3d position,
            float radius,
            float height,
            float lifetimeSeconds,
            @Nonnull EchoSettings echoSettings,
            @Nonnull Store<EntityStore> store
    ) {
        TriggerVolumeManager manager = getManager(store);
        String ownerPrefix = ownerVolumePrefix(ownerRef, store);
        // Without the manager resource or a UUID on the owner, no id can be built, so the cast
        // gets no volume and only a warning is logged.
        if (manager == null || ownerPrefix == null) {
            LOGGER.atWarning().log("Cannot register garden trigger volume (manager or owner uuid missing)");
            return;
        }

        // A caster only ever has a single garden
        destroyOwnedVolumes(manager, ownerPrefix);

        // The id is the owner prefix, an underscore and the next sequence number, so the third
        // cast since startup ends in _3. startsWith on the owner prefix finds every one of them.
        String id = ownerPrefix + "_" + CAST_SEQUENCE.incrementAndGet();
        // Lower-casing with the root locale makes the same world always give the same key, for
        // both the map and the entry.
        String worldName = store.getExternalData().getWorld().getName().toLowerCase(Locale.ROOT);

        // Drop stale gardens of this world
        ACTIVE_GARDENS.entrySet().removeIf(garden -> garden.getValue().worldName().equals(worldName)
                && isStale(manager, garden.getKey()));

        // Offset so the cylinder is centred vertically on the cast position
        CylinderShape shape = new CylinderShape(
                new Vector3d(0, -height / 2.0, 0),
                radius,
                height);

        // The entry sits at a copy of the position, so later changes to the caller's vector do not
        // move it. Only players are targeted.
        VolumeEntry entry = new VolumeEntry(
                id,
                worldName,
                new Vector3d(position),
                shape,
                new ArrayList<>(),
                EnumSet.of(EntityTargetType.PLAYER),
                true);
        Instant worldNow = store.getResource(TimeResource.getResourceType()).getNow();
        // Expiry uses world time from TimeResource. Example: a 10 s lifetime gives 10 000 + 5 000
        // ms, so the entry expires 15 s after the world's current instant.
        entry.setExpiresAt(worldNow.plusMillis((long) (lifetimeSeconds * 1000.0f) + EXPIRY_GRACE_MS));

        // Register the garden's details before the entry becomes visible to the trigger event system
        ACTIVE_GARDENS.put(id, new ActiveGarden(worldName, echoSettings));
        manager.register(id, entry);
        LOGGER.atFine().log("Registered garden trigger volume '%s'.", id);
    }

    public static void unregister(@Nonnull Ref<EntityStore> ownerRef, @Nonnull Store<EntityStore> store) {
        TriggerVolumeManager manager = getManager(store);
        String ownerPrefix = ownerVolumePrefix(ownerRef, store);
        if (manager == null || ownerPrefix == null) {
            return;
        }
        destroyOwnedVolumes(manager, ownerPrefix);
    }

    /**
     * True only while the garden is known and its volume is still live in TriggerVolumeManager.
     */
    public static boolean isActive(@Nonnull String volumeId, @Nonnull Store<EntityStore> store) {
        TriggerVolumeManager manager = getManager(store);
        return manager != null
                && ACTIVE_GARDENS.containsKey(volumeId)
                && !isStale(manager, volumeId);
    }

    /**
     * An entry is stale once it is missing, disabled or already queued for destruction.
     */
    private static boolean isStale(@Nonnull TriggerVolumeManager manager, @Nonnull String volumeId) {
        VolumeEntry entry = manager.getVolume(volumeId);
        return entry == null || !entry.isEnabled() || entry.isPendingDestroy();
    }

    private static void destroyOwnedVolumes(@Nonnull TriggerVolumeManager manager, @Nonnull String ownerPrefix) {
        boolean destroyedAny = false;
        // Walks every volume in the manager and matches by owner prefix. Entries already pending
        // destruction are skipped, so each one is disabled and marked only once.
        for (VolumeEntry entry : manager.getVolumesMap().values()) {
            if (entry.getId().startsWith(ownerPrefix) && !entry.isPendingDestroy()) {
                // Disabling and marking each make isStale report the entry at once. Removing it
                // from ACTIVE_GARDENS means a later ENTER for it grants nothing.
                entry.setEnabled(false);
                entry.markPendingDestroy();
                ACTIVE_GARDENS.remove(entry.getId());
                destroyedAny = true;
                LOGGER.atFine().log("Destroying garden trigger volume '%s'.", entry.getId());
            }
        }
        if (destroyedAny) {
            // The spatial index is flagged once, after the loop, and only if something was
            // destroyed.
            manager.markSpatialDirty();
        }
    }

    /**
     * ENTER applies the buff and records the garden on the player, EXIT removes the buff.
     */
    public static void onTriggerVolumeEvent(@Nonnull TriggerVolumeEvent event) {
        String volumeId = event.getVolumeId();
        if (!volumeId.startsWith(VOLUME_ID_PREFIX)) {
            return;
        }
        Ref<EntityStore> entityRef = event.getEntityRef();
        if (!entityRef.isValid()) {
            return;
        }

        Store<EntityStore> store = entityRef.getStore();
        int buffIndex = AssetIndexUtil.resolveEffectIndex(GARDEN_BUFF_EFFECT_ID);
        // Integer.MIN_VALUE is the value this code checks for an unresolved effect. Without a
        // resolved effect, neither enter nor exit acts.
        if (buffIndex == Integer.MIN_VALUE) {
            return;
        }
        EffectControllerComponent effects = store.getComponent(entityRef, EffectControllerComponent.getComponentType());
        if (effects == null) {
            return;
        }

        EclipseboundComponent eclipsebound = store.getComponent(entityRef, EclipseboundComponent.TYPE);

        if (event.getTriggerEventType() == TriggerEventType.ENTER) {
            ActiveGarden garden = ACTIVE_GARDENS.get(volumeId);
            // An ENTER on a volume that was destroyed, or never recorded here, grants nothing.
            if (garden == null) {
                return;
            }
            EntityEffect buff = EntityEffect.getAssetMap().getAsset(buffIndex);
            // A missing asset skips the buff but still records the garden on the player.
            if (buff != null) {
                effects.addEffect(entityRef, buff, store);
            }
            if (eclipsebound != null) {
                eclipsebound.gardenVolumeId = volumeId;
                eclipsebound.echoSettings = garden.echoSettings();
            }
        } else if (event.getTriggerEventType() == TriggerEventType.EXIT) {
            // EXIT removes the buff even when the garden has no map entry, so leaving a destroyed
            // garden still strips it, but only the garden recorded on the player does: leaving an
            // older garden keeps the buff of a newer one the player is still inside.
            if (effects.hasEffect(buffIndex) && (eclipsebound == null || volumeId.equals(eclipsebound.gardenVolumeId))) {
                effects.removeEffect(entityRef, buffIndex, store);
            }
            // Cleared only on a match, so leaving an old garden does not wipe a newer one the
            // player has since entered.
            if (eclipsebound != null && volumeId.equals(eclipsebound.gardenVolumeId)) {
                eclipsebound.gardenVolumeId = null;
            }
        }
    }

    /**
     * Takes a ComponentAccessor, so the tick system can pass its CommandBuffer.
     */
    public static void clearBuffIfPresent(@Nonnull Ref<EntityStore> entityRef,
                                          @Nonnull ComponentAccessor<EntityStore> accessor) {
        int buffIndex = AssetIndexUtil.resolveEffectIndex(GARDEN_BUFF_EFFECT_ID);
        if (buffIndex == Integer.MIN_VALUE) {
            return;
        }
        EffectControllerComponent effects = accessor.getComponent(entityRef, EffectControllerComponent.getComponentType());
        if (effects != null && effects.hasEffect(buffIndex)) {
            effects.removeEffect(entityRef, buffIndex, accessor);
        }
    }

    private static @Nullable String ownerVolumePrefix(@Nonnull Ref<EntityStore> ownerRef, @Nonnull Store<EntityStore> store) {
        UUIDComponent uuid = store.getComponent(ownerRef, UUIDComponent.getComponentType());
        // Null means the owner has no UUIDComponent, and every caller then does nothing.
        return uuid == null ? null : VOLUME_ID_PREFIX + uuid.getUuid();
    }

    private static @Nullable TriggerVolumeManager getManager(@Nonnull Store<EntityStore> store) {
        return store.getResource(TriggerVolumesPlugin.get().getManagerResourceType());
    }
}
