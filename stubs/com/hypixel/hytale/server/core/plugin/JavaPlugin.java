/*
 * Stand-in for the host's JavaPlugin: the base of a plugin. The host constructs it with a
 * JavaPluginInit, then calls setup() and start(); the registries it hands out feed the host's.
 */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.assetstore.AssetRegistry;
import com.hypixel.hytale.common.plugin.PluginIdentifier;
import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final JavaPluginInit init;
    private final EventRegistry eventRegistry = new EventRegistry();
    private final CommandRegistry commandRegistry = new CommandRegistry();
    private final TaskRegistry taskRegistry = new TaskRegistry();
    private final AssetRegistry assetRegistry = new AssetRegistry();

    protected JavaPlugin(JavaPluginInit init) {
        this.init = init;
    }

    protected void setup() {
    }

    protected void start() {
    }

    public PluginManifest getManifest() {
        return init.manifest();
    }

    public PluginIdentifier getIdentifier() {
        return init.manifest().getIdentifier();
    }

    /** The folder (or jar root) the plugin's classes and asset pack were loaded from. */
    public Path getRoot() {
        return init.root();
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return EntityStore.REGISTRY;
    }

    public ComponentRegistry<ChunkStore> getChunkStoreRegistry() {
        return ChunkStore.REGISTRY;
    }

    public AssetRegistry getAssetRegistry() {
        return assetRegistry;
    }

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    public TaskRegistry getTaskRegistry() {
        return taskRegistry;
    }
}
