/* Stand-in for the host's plugin manifest: the fields of a plugin's manifest.json that the host reads. */
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.JsonObject;
import com.hypixel.hytale.common.plugin.PluginIdentifier;

public record PluginManifest(String group, String name, String version, String main, boolean includesAssetPack) {
    public static PluginManifest fromJson(JsonObject json) {
        return new PluginManifest(
                json.get("Group").getAsString(),
                json.get("Name").getAsString(),
                json.get("Version").getAsString(),
                json.get("Main").getAsString(),
                json.has("IncludesAssetPack") && json.get("IncludesAssetPack").getAsBoolean());
    }

    public String getVersion() {
        return version;
    }

    public PluginIdentifier getIdentifier() {
        return new PluginIdentifier(group, name);
    }
}
