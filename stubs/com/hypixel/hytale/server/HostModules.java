/*
 * Stand-in for the host's built-in modules at boot: registers the host's own systems (damage,
 * interactions, effects, teleports, trigger volumes, ...) before any plugin sets up, and gives a
 * living entity the components the host gives it.
 */
package com.hypixel.hytale.server;

import com.hypixel.hytale.builtin.deployables.DeployablesUtils;
import com.hypixel.hytale.builtin.triggervolumes.TriggerVolumesPlugin;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.entity.InteractionManager;
import com.hypixel.hytale.server.core.entity.damage.DamageDataComponent;
import com.hypixel.hytale.server.core.entity.effect.EffectControllerComponent;
import com.hypixel.hytale.server.core.modules.entity.damage.DamageModule;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.modules.entitystats.EntityStatMap;
import com.hypixel.hytale.server.core.modules.interaction.InteractionModule;
import com.hypixel.hytale.server.core.modules.physics.component.Velocity;
import com.hypixel.hytale.server.core.plugin.PluginManager;
import com.hypixel.hytale.server.core.plugin.PluginManifest;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public final class HostModules {
    private HostModules() {
    }

    public static void init() {
        DamageModule.get();
        InteractionModule.get();
        EffectControllerComponent.registerSystems();
        Teleport.registerSystems();
        TriggerVolumesPlugin.init();
        DeployablesUtils.init();
    }

    /** Loads the Zephyr stand-in plugin, as a server with Zephyr in its mods folder would. */
    public static void loadZephyr() throws ReflectiveOperationException {
        PluginManager.get().load(new PluginManifest("narwhals", "Zephyr", "1.0.0",
                "org.narwhals.plugin.ZephyrPlugin", false), Path.of("."));
    }

    /** The components every living entity (players and NPCs) gets from the host. */
    public static void addLivingComponents(Holder<EntityStore> holder) {
        holder.putComponent(InteractionModule.get().getInteractionManagerComponent(), new InteractionManager());
        holder.putComponent(EntityStatMap.getComponentType(), new EntityStatMap());
        holder.putComponent(EffectControllerComponent.getComponentType(), new EffectControllerComponent());
        holder.putComponent(Velocity.getComponentType(), new Velocity());
        holder.putComponent(DamageDataComponent.getComponentType(), new DamageDataComponent());
    }
}
