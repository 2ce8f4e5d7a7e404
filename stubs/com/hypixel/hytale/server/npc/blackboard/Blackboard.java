/* Stand-in for the host's Blackboard: a world's shared NPC knowledge, read through views such as AttitudeView. */
package com.hypixel.hytale.server.npc.blackboard;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Resource;
import com.hypixel.hytale.component.ResourceType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.blackboard.view.attitude.AttitudeView;

import javax.annotation.Nonnull;

public class Blackboard implements Resource<EntityStore> {
    private static final ResourceType<EntityStore, Blackboard> TYPE = ResourceType.create(Blackboard::new);

    private final AttitudeView attitudeView = new AttitudeView();

    public static ResourceType<EntityStore, Blackboard> getResourceType() {
        return TYPE;
    }

    /** The view of the given kind for an entity; this stand-in offers AttitudeView. */
    @Nonnull
    public <V> V getView(@Nonnull Class<V> viewClass, @Nonnull Ref<EntityStore> ref, @Nonnull ComponentAccessor<EntityStore> accessor) {
        if (viewClass.isInstance(attitudeView)) {
            return viewClass.cast(attitudeView);
        }
        throw new IllegalArgumentException("No blackboard view " + viewClass.getName());
    }
}
