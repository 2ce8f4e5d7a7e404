/* Stand-in for the host's TransformComponent: an entity's position and body rotation. */
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3d;

public class TransformComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, TransformComponent> TYPE =
            ComponentType.create(TransformComponent.class, TransformComponent::new);

    private final Vector3d position;
    private Rotation3f rotation;

    public TransformComponent() {
        this(new Vector3d(), new Rotation3f(0.0f, 0.0f, 0.0f));
    }

    public TransformComponent(Vector3d position, Rotation3f rotation) {
        this.position = new Vector3d(position);
        this.rotation = rotation;
    }

    public static ComponentType<EntityStore, TransformComponent> getComponentType() {
        return TYPE;
    }

    public Vector3d getPosition() {
        return position;
    }

    public void setPosition(Vector3d position) {
        this.position.set(position);
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    public void setRotation(Rotation3f rotation) {
        this.rotation = rotation;
    }

    @Override
    public TransformComponent clone() {
        return new TransformComponent(position, rotation);
    }
}
