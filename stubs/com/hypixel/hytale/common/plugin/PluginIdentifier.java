/* Stand-in for the host's PluginIdentifier: a plugin's Group and Name, written Group:Name. */
package com.hypixel.hytale.common.plugin;

public record PluginIdentifier(String group, String name) {
    @Override
    public String toString() {
        return group + ":" + name;
    }
}
