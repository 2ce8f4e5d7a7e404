/* Stand-in for the host's Teleport: a pending move of an entity; ApplySystem moves it on the next tick and removes the component. */
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import org.joml.Vector3d;

public class Teleport implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Teleport> TYPE = ComponentType.create(Teleport.class);

    private final World world;
    private final Vector3d position;
    private final Rotation3f rotation;

    private Teleport(World world, Vector3d position, Rotation3f rotation) {
        this.world = world;
        this.position = new Vector3d(position);
        this.rotation = rotation;
    }

    /** A player's teleport: the rotation turns both the body and the head. */
    public static Teleport createForPlayer(World world, Vector3d position, Rotation3f rotation) {
        return new Teleport(world, position, rotation);
    }

    public static ComponentType<EntityStore, Teleport> getComponentType() {
        return TYPE;
    }

    /** Registers ApplySystem in EntityStore.REGISTRY; the host calls this once at boot. */
    public static void registerSystems() {
        EntityStore.REGISTRY.registerSystem(new ApplySystem());
    }

    public World getWorld() {
        return world;
    }

    public Vector3d getPosition() {
        return position;
    }

    public Rotation3f getRotation() {
        return rotation;
    }

    @Override
    public Teleport clone() {
        return new Teleport(world, position, rotation);
    }

    /** Moves each entity with a Teleport to its target and removes the Teleport. */
    public static class ApplySystem extends EntityTickingSystem<EntityStore> {
        @Override
        public Query<EntityStore> getQuery() {
            return TYPE;
        }

        @Override
        public void tick(float dt, int index, ArchetypeChunk<EntityStore> chunk, Store<EntityStore> store,
                CommandBuffer<EntityStore> commandBuffer) {
            Teleport teleport = chunk.getComponent(index, TYPE);
            Ref<EntityStore> ref = chunk.getReferenceTo(index);
            TransformComponent transform = chunk.getComponent(index, TransformComponent.getComponentType());
            if (transform != null) {
                transform.setPosition(teleport.position);
                transform.setRotation(teleport.rotation);
            }
            HeadRotation head = chunk.getComponent(index, HeadRotation.getComponentType());
            if (head != null) {
                head.setRotation(teleport.rotation);
            }
            commandBuffer.removeComponent(ref, TYPE);
        }
    }
}
