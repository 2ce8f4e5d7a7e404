/* Stand-in for the host's JavaPluginInit: what the host hands a plugin's constructor. */
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

public record JavaPluginInit(PluginManifest manifest, Path root) {
}
