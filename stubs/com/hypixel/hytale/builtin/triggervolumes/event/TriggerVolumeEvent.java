/* Stand-in for the host's TriggerVolumeEvent: fired when an entity enters or leaves an enabled trigger volume. */
package com.hypixel.hytale.builtin.triggervolumes.event;

import com.hypixel.hytale.builtin.triggervolumes.effect.TriggerEventType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class TriggerVolumeEvent {
    private final String volumeId;
    private final Ref<EntityStore> entityRef;
    private final TriggerEventType triggerEventType;

    public TriggerVolumeEvent(String volumeId, Ref<EntityStore> entityRef, TriggerEventType triggerEventType) {
        this.volumeId = volumeId;
        this.entityRef = entityRef;
        this.triggerEventType = triggerEventType;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public Ref<EntityStore> getEntityRef() {
        return entityRef;
    }

    public TriggerEventType getTriggerEventType() {
        return triggerEventType;
    }
}
