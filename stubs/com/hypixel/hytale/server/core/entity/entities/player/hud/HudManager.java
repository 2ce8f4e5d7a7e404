/* Stand-in for the host's HudManager: the custom HUDs on one player's screen, by key. */
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HudManager {
    private final Map<String, CustomUIHud> huds = new LinkedHashMap<>();

    @Nullable
    public CustomUIHud getCustomHud(@Nonnull String key) {
        return huds.get(key);
    }

    /** Shows {@code hud} under its key, building it; a HUD already under that key is removed first. */
    public void addCustomHud(@Nonnull PlayerRef playerRef, @Nonnull CustomUIHud hud) {
        removeCustomHud(playerRef, hud.getKey());
        hud.show();
        huds.put(hud.getKey(), hud);
    }

    public void removeCustomHud(@Nonnull PlayerRef playerRef, @Nonnull String key) {
        CustomUIHud hud = huds.remove(key);
        if (hud != null) {
            hud.remove();
        }
    }
}
