/* Stand-in for Zephyr's VanishEndEvent: fired when a player's vanish ends (its cooldown is already running). */
package org.narwhals.plugin.api.events.vanish;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import javax.annotation.Nonnull;

public class VanishEndEvent {
    private final Ref<EntityStore> player;

    public VanishEndEvent(@Nonnull Ref<EntityStore> player) {
        this.player = player;
    }

    public Ref<EntityStore> getPlayer() {
        return player;
    }
}
