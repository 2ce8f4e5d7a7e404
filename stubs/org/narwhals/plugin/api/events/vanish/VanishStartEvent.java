/* Stand-in for Zephyr's VanishStartEvent: fired when a player's vanish starts. */
package org.narwhals.plugin.api.events.vanish;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public class VanishStartEvent {
    private final Ref<EntityStore> player;

    public VanishStartEvent(@Nonnull Ref<EntityStore> player) {
        this.player = player;
    }

    public Ref<EntityStore> getPlayer() {
        return player;
    }
}
