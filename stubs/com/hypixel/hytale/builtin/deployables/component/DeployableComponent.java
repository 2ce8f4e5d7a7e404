/* Stand-in for the host's deployable marker: the owner, config and remaining live time of a deployed entity. */
package com.hypixel.hytale.builtin.deployables.component;

import com.hypixel.hytale.builtin.deployables.config.DeployableConfig;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class DeployableComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, DeployableComponent> TYPE = ComponentType.create(DeployableComponent.class);

    private final Ref<EntityStore> owner;
    private final DeployableConfig config;
    private final String direction;
    /** Seconds left to live; zero or less at spawn means it stays until removed. */
    public float remainingSeconds;

    public DeployableComponent(Ref<EntityStore> owner, DeployableConfig config, String direction, float remainingSeconds) {
        this.owner = owner;
        this.config = config;
        this.direction = direction;
        this.remainingSeconds = remainingSeconds;
    }

    public static ComponentType<EntityStore, DeployableComponent> getComponentType() {
        return TYPE;
    }

    public Ref<EntityStore> getOwner() {
        return owner;
    }

    public DeployableConfig getConfig() {
        return config;
    }

    /** The face it was placed against, such as "UP" for the ground. */
    public String getDirection() {
        return direction;
    }

    @Override
    public DeployableComponent clone() {
        return new DeployableComponent(owner, config, direction, remainingSeconds);
    }
}
