/*
 * Stand-in for the host's PluginManager: loads a plugin from the folder or jar that holds its
 * manifest.json, constructs its Main class with a JavaPluginInit, registers its asset pack, and
 * answers which plugins are loaded.
 */
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.assetstore.AssetPack;
import com.hypixel.hytale.common.plugin.PluginIdentifier;
import com.hypixel.hytale.server.core.asset.AssetModule;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private final List<JavaPlugin> plugins = new ArrayList<>();

    public static PluginManager get() {
        return INSTANCE;
    }

    @Nullable
    public JavaPlugin getPlugin(PluginIdentifier identifier) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getIdentifier().equals(identifier)) return plugin;
        }
        return null;
    }

    /** Reads root/manifest.json and constructs the plugin class it names. */
    public JavaPlugin load(Path root) throws IOException, ReflectiveOperationException {
        JsonObject json = JsonParser.parseString(Files.readString(root.resolve("manifest.json"))).getAsJsonObject();
        return load(PluginManifest.fromJson(json), root);
    }

    /** Constructs the plugin class a manifest names and registers its asset pack. */
    public JavaPlugin load(PluginManifest manifest, Path root) throws ReflectiveOperationException {
        Class<?> main = Class.forName(manifest.main());
        JavaPlugin plugin = (JavaPlugin) main.getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(manifest, root));
        plugins.add(plugin);
        if (manifest.includesAssetPack()) {
            AssetModule.get().registerPack(new AssetPack(manifest.getIdentifier().toString(), root));
        }
        return plugin;
    }

    /** Calls setup() on every loaded plugin, then start() on every one, as the host does at boot. */
    public void setupAndStartAll() {
        for (JavaPlugin plugin : plugins) {
            plugin.setup();
        }
        for (JavaPlugin plugin : plugins) {
            plugin.start();
        }
    }

    /** Forgets every loaded plugin (a fresh server). */
    public void clear() {
        plugins.clear();
    }
}
