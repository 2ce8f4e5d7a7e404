/* Stand-in for the host's HeadRotation: where an entity's head (its look) is turned. */
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class HeadRotation implements Component<EntityStore> {
    private static final ComponentType<EntityStore, HeadRotation> TYPE =
            ComponentType.create(HeadRotation.class, HeadRotation::new);

    private Rotation3f rotation;

    public HeadRotation() {
        this(new Rotation3f(0.0f, 0.0f, 0.0f));
    }

    public HeadRotation(Rotation3f rotation) {
        this.rotation = rotation;
    }

    public static ComponentType<EntityStore, HeadRotation> getComponentType() {
        return TYPE;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    public void setRotation(Rotation3f rotation) {
        this.rotation = rotation;
    }

    @Override
    public HeadRotation clone() {
        return new HeadRotation(rotation);
    }
}
