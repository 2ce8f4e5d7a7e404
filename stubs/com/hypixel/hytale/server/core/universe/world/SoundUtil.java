/*
 * Stand-in for the host's SoundUtil: plays a sound event at a point for the players of the world.
 * No client plays it here, and sounds do not fade with distance: each call is recorded in PLAYED
 * (which tests read) with the players it reached, and logged.
 */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.protocol.SoundCategory;
import com.hypixel.hytale.server.core.asset.type.soundevent.config.SoundEvent;
import com.hypixel.hytale.server.core.modules.entity.EntityModule;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public final class SoundUtil {
    private static final HytaleLogger LOGGER = HytaleLogger.get("SoundUtil");

    /** One sound as played: its event (id null when the index names no asset), where, how, and who heard it. */
    public record PlayedSound(int soundEventIndex, @Nullable String soundEventId, SoundCategory category, Vector3d position,
            float volume, float pitch, List<Ref<EntityStore>> listeners) {
    }

    /** Every sound played since start, oldest first. */
    public static final List<PlayedSound> PLAYED = Collections.synchronizedList(new ArrayList<>());

    private SoundUtil() {
    }

    public static void playSoundEvent3d(int soundEventIndex, @Nonnull SoundCategory category, double x, double y, double z,
            float volume, float pitch, @Nonnull ComponentAccessor<EntityStore> accessor) {
        SoundEvent event = SoundEvent.getAssetMap().getAsset(soundEventIndex);
        Vector3d position = new Vector3d(x, y, z);
        List<Ref<EntityStore>> listeners = new ArrayList<>();
        accessor.getResource(EntityModule.get().getPlayerSpatialResourceType()).getSpatialStructure()
                .collect(position, Double.POSITIVE_INFINITY, listeners);
        PlayedSound sound = new PlayedSound(soundEventIndex, event == null ? null : event.getId(), category, position,
                volume, pitch, List.copyOf(listeners));
        PLAYED.add(sound);
        LOGGER.atInfo().log("Sound %s (%s) at (%.2f, %.2f, %.2f) volume %.2f pitch %.2f heard by %d player(s)",
                sound.soundEventId(), category, x, y, z, volume, pitch, listeners.size());
    }
}
