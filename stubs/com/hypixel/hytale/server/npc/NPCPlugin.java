/*
 * Stand-in for the host's NPCPlugin: keeps the NPC core component builders registered by name and
 * the roles NPCs can be spawned with (the game's role assets; a run or test defines them with
 * registerRole), and spawns NPC entities by role name.
 */
package com.hypixel.hytale.server.npc;

import com.hypixel.hytale.component.AddReason;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Rotation3f;
import com.hypixel.hytale.server.HostModules;
import com.hypixel.hytale.server.core.asset.type.attitude.Attitude;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.modules.entity.component.HeadRotation;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.universe.world.npc.INonPlayerCharacter;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.npc.asset.builder.Builder;
import com.hypixel.hytale.server.npc.components.NPCComponent;
import com.hypixel.hytale.server.npc.role.Role;
import com.hypixel.hytale.server.npc.role.support.MarkedEntitySupport;

import it.unimi.dsi.fastutil.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;

public class NPCPlugin {
    private static final NPCPlugin INSTANCE = new NPCPlugin();

    private final Map<String, Supplier<? extends Builder<?>>> coreComponentTypes = new HashMap<>();
    private final Map<String, Role> rolesByName = new HashMap<>();
    private final List<Role> roles = new ArrayList<>();

    public static NPCPlugin get() {
        return INSTANCE;
    }

    /** Makes a core component type usable in NPC assets under {@code name}; the factory gives a fresh builder per use. */
    public void registerCoreComponentType(@Nonnull String name, @Nonnull Supplier<? extends Builder<?>> builderFactory) {
        coreComponentTypes.put(name, builderFactory);
    }

    @Nullable
    public Supplier<? extends Builder<?>> getCoreComponentType(@Nonnull String name) {
        return coreComponentTypes.get(name);
    }

    /** Defines (or redefines) a role; its index is kept across redefinition. */
    public Role registerRole(@Nonnull String name, double knockbackScale, @Nonnull Attitude defaultAttitude) {
        Role existing = rolesByName.get(name);
        int index = existing != null ? existing.getIndex() : roles.size();
        Role role = new Role(name, index, knockbackScale, defaultAttitude);
        rolesByName.put(name, role);
        if (existing != null) {
            roles.set(index, role);
        } else {
            roles.add(role);
        }
        return role;
    }

    @Nullable
    public Role getRole(@Nonnull String name) {
        return rolesByName.get(name);
    }

    @Nullable
    public Role getRole(int index) {
        return index >= 0 && index < roles.size() ? roles.get(index) : null;
    }

    /**
     * Adds an NPC of the named role to the store at the position, facing the rotation, built on the
     * given holder's components when there is one. Null when no role has that name.
     */
    @Nullable
    public Pair<Ref<EntityStore>, INonPlayerCharacter> spawnNPC(@Nonnull Store<EntityStore> store, @Nonnull String roleName,
            @Nullable Holder<EntityStore> holder, @Nonnull Vector3d position, @Nonnull Rotation3f rotation) {
        Role role = rolesByName.get(roleName);
        if (role == null) {
            return null;
        }
        Holder<EntityStore> npc = holder != null ? holder : new Holder<>();
        NPCComponent npcComponent = new NPCComponent(role);
        npc.putComponent(NPCComponent.getComponentType(), npcComponent);
        npc.putComponent(TransformComponent.getComponentType(), new TransformComponent(new Vector3d(position), rotation));
        npc.putComponent(HeadRotation.getComponentType(), new HeadRotation(rotation));
        npc.putComponent(UUIDComponent.getComponentType(), new UUIDComponent(UUID.randomUUID()));
        npc.putComponent(Velocity.getComponentType(), new Velocity());
        npc.putComponent(MarkedEntitySupport.getComponentType(), new MarkedEntitySupport());
        HostModules.addLivingComponents(npc);
        Ref<EntityStore> ref = store.addEntity(npc, AddReason.SPAWN);
        return Pair.of(ref, npcComponent);
    }
}
