/* Stand-in for the host's Player component: a player entity's session, custom page and HUD managers. */
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.player.hud.HudManager;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Player implements Component<EntityStore> {
    private static final ComponentType<EntityStore, Player> TYPE = ComponentType.create(Player.class);

    private final PlayerRef playerRef;
    private final PageManager pageManager = new PageManager();
    private final HudManager hudManager = new HudManager();

    public Player(PlayerRef playerRef) {
        this.playerRef = playerRef;
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return TYPE;
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    public HudManager getHudManager() {
        return hudManager;
    }

    /** The managers mirror what the player's client shows, so a copy shares them. */
    @Override
    public Player clone() {
        return this;
    }
}
