/* Stand-in for the host's WorldConfig: the world settings the plugin reads. */
package com.hypixel.hytale.server.core.universe.world;

public class WorldConfig {
    private boolean pvpEnabled;

    public WorldConfig(boolean pvpEnabled) {
        this.pvpEnabled = pvpEnabled;
    }

    public boolean isPvpEnabled() {
        return pvpEnabled;
    }

}
