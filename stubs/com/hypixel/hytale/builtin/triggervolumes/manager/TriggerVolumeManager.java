/*
 * Stand-in for the host's TriggerVolumeManager: a world's trigger volumes by id. track() is the
 * host's per-tick check for one entity: it disables expired volumes, drops those pending destroy
 * when the spatial index is rebuilt, and reports the entity entering or leaving enabled volumes.
 */
package com.hypixel.hytale.builtin.triggervolumes.manager;

import com.hypixel.hytale.builtin.triggervolumes.EntityTargetType;
import com.hypixel.hytale.builtin.triggervolumes.effect.TriggerEventType;
import com.hypixel.hytale.builtin.triggervolumes.event.TriggerVolumeEvent;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.joml.Vector3d;

public class TriggerVolumeManager implements Resource<EntityStore> {
    private final Map<String, VolumeEntry> volumes = new LinkedHashMap<>();
    /** Entities inside each volume, as of their last check. */
    private final Map<String, Set<Ref<EntityStore>>> occupants = new HashMap<>();
    private List<VolumeEntry> spatialIndex = List.of();
    private boolean spatialDirty;

    public void register(String id, VolumeEntry entry) {
        volumes.put(id, entry);
        markSpatialDirty();
    }

    @Nullable
    public VolumeEntry getVolume(String id) {
        return volumes.get(id);
    }

    public Map<String, VolumeEntry> getVolumesMap() {
        return volumes;
    }

    public void markSpatialDirty() {
        spatialDirty = true;
    }

    /** Checks one entity of the given kind at the position against every volume, handing ENTER and EXIT events to {@code fire}. */
    public void track(Ref<EntityStore> ref, EntityTargetType kind, Vector3d position, Instant now,
            Consumer<TriggerVolumeEvent> fire) {
        for (VolumeEntry entry : volumes.values()) {
            if (entry.isEnabled() && entry.getExpiresAt() != null && !now.isBefore(entry.getExpiresAt())) {
                entry.setEnabled(false);
                entry.markPendingDestroy();
                markSpatialDirty();
            }
        }
        if (spatialDirty) {
            volumes.values().removeIf(VolumeEntry::isPendingDestroy);
            occupants.keySet().retainAll(volumes.keySet());
            spatialIndex = new ArrayList<>(volumes.values());
            spatialDirty = false;
        }
        for (VolumeEntry entry : spatialIndex) {
            Set<Ref<EntityStore>> inside = occupants.computeIfAbsent(entry.getId(), id -> new HashSet<>());
            inside.removeIf(r -> !r.isValid());
            boolean live = entry.isEnabled() && !entry.isPendingDestroy();
            boolean isInside = live && entry.getTargets().contains(kind)
                    && entry.getShape().contains(entry.getPosition(), position);
            if (isInside && inside.add(ref)) {
                fire.accept(new TriggerVolumeEvent(entry.getId(), ref, TriggerEventType.ENTER));
            } else if (!isInside && inside.remove(ref) && live) {
                // A volume that was disabled or destroyed lets its occupants go without an EXIT.
                fire.accept(new TriggerVolumeEvent(entry.getId(), ref, TriggerEventType.EXIT));
            }
        }
    }
}
