/* Stand-in for the host's PlayerConnectEvent: fired with the joining player's holder before the player enters the world. */
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class PlayerConnectEvent {
    private final Holder<EntityStore> holder;

    public PlayerConnectEvent(Holder<EntityStore> holder) {
        this.holder = holder;
    }

    public Holder<EntityStore> getHolder() {
        return holder;
    }
}
