/* Stand-in for the host's KnockbackComponent: the pending knockback of an entity (velocity, how it applies, duration). */
package com.hypixel.hytale.server.core.entity.knockback;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.protocol.ChangeVelocityType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3d;

public class KnockbackComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, KnockbackComponent> TYPE =
            ComponentType.create(KnockbackComponent.class, KnockbackComponent::new);

    private Vector3d velocity = new Vector3d();
    private ChangeVelocityType velocityType = ChangeVelocityType.Add;
    private float duration;

    public static ComponentType<EntityStore, KnockbackComponent> getComponentType() {
        return TYPE;
    }

    public Vector3d getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector3d velocity) {
        this.velocity = new Vector3d(velocity);
    }

    public void setVelocityType(ChangeVelocityType velocityType) {
        this.velocityType = velocityType;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    public KnockbackComponent clone() {
        KnockbackComponent copy = new KnockbackComponent();
        copy.setVelocity(velocity);
        copy.velocityType = velocityType;
        copy.duration = duration;
        return copy;
    }
}
