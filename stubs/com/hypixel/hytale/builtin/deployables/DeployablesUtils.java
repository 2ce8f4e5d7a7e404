/*
 * Stand-in for the host's DeployablesUtils: spawns a deployable entity for an owner and registers
 * it with the owner's DeployableOwnerComponent. Once init() has run at boot, a ticking system
 * removes each deployable when its config's live duration has passed.
 */
package com.hypixel.hytale.builtin.deployables;

import com.hypixel.hytale.builtin.deployables.component.DeployableComponent;
import com.hypixel.hytale.builtin.deployables.component.DeployableOwnerComponent;
import com.hypixel.hytale.builtin.deployables.config.DeployableConfig;
import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

import org.joml.Vector3d;

public final class DeployablesUtils {
    private static boolean initialized;

    private DeployablesUtils() {
    }

    /** Registers the live-duration system with the entity store registry; the server calls it once at boot. */
    public static synchronized void init() {
        if (!initialized) {
            initialized = true;
            EntityStore.REGISTRY.registerSystem(new DeployableExpirySystem());
        }
    }

    /**
     * Queues a deployable entity of the config at the position, placed against {@code direction},
     * and records it under the config id on the owner. The returned ref becomes valid when the
     * command buffer is applied.
     */
    @Nonnull
    public static Ref<EntityStore> spawnDeployable(@Nonnull CommandBuffer<EntityStore> commandBuffer, @Nonnull Store<EntityStore> store,
            @Nonnull DeployableConfig config, @Nonnull Ref<EntityStore> owner, @Nonnull Vector3d position,
            @Nonnull Rotation3f rotation, @Nonnull String direction) {
        Holder<EntityStore> holder = new Holder<>();
        holder.putComponent(TransformComponent.getComponentType(), new TransformComponent(new Vector3d(position), rotation));
        holder.putComponent(DeployableComponent.getComponentType(),
                new DeployableComponent(owner, config, direction, config.getLiveDuration()));
        Ref<EntityStore> ref = commandBuffer.addEntity(holder, AddReason.SPAWN);
        DeployableOwnerComponent ownerComponent = commandBuffer.getComponent(owner, DeployableOwnerComponent.getComponentType());
        if (ownerComponent == null) {
            ownerComponent = new DeployableOwnerComponent();
            commandBuffer.putComponent(owner, DeployableOwnerComponent.getComponentType(), ownerComponent);
        }
        ownerComponent.registerDeployable(config.getId(), ref);
        return ref;
    }

    private static final class DeployableExpirySystem extends EntityTickingSystem<EntityStore> {
        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return DeployableComponent.getComponentType();
        }

        @Override
        public void tick(float dt, int index, @Nonnull ArchetypeChunk<EntityStore> chunk, @Nonnull Store<EntityStore> store,
                @Nonnull CommandBuffer<EntityStore> commandBuffer) {
            DeployableComponent deployable = chunk.getComponent(index, DeployableComponent.getComponentType());
            if (deployable.remainingSeconds <= 0.0f) {
                return;
            }
            deployable.remainingSeconds -= dt;
            if (deployable.remainingSeconds > 0.0f) {
                return;
            }
            Ref<EntityStore> ref = chunk.getReferenceTo(index);
            Ref<EntityStore> owner = deployable.getOwner();
            DeployableOwnerComponent ownerComponent = owner.isValid()
                    ? store.getComponent(owner, DeployableOwnerComponent.getComponentType()) : null;
            if (ownerComponent != null) {
                ownerComponent.deRegisterDeployable(deployable.getConfig().getId(), ref);
            }
            commandBuffer.removeEntity(ref, RemoveReason.REMOVE);
        }
    }
}
