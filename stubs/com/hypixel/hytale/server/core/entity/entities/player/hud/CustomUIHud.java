/*
 * Stand-in for the host's CustomUIHud: a HUD layer kept under a key in the player's HudManager.
 * It is built when added; update sends a further command batch to the client.
 */
package com.hypixel.hytale.server.core.entity.entities.player.hud;

import com.hypixel.hytale.server.core.ui.CustomUIView;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class CustomUIHud {
    private final PlayerRef playerRef;
    private final String key;
    private final CustomUIView view;

    protected CustomUIHud(@Nonnull PlayerRef playerRef, @Nonnull String key) {
        this.playerRef = playerRef;
        this.key = key;
        this.view = new CustomUIView("HUD " + key, this);
    }

    protected abstract void build(@Nonnull UICommandBuilder commands);

    /** Called after the HUD is taken off the player's screen. */
    protected void onRemove() {
    }

    /** Sends {@code commands} to the client; with {@code clear} the HUD's previous content is dropped first. */
    protected void update(boolean clear, @Nonnull UICommandBuilder commands) {
        if (clear) {
            view.clear();
        }
        send(clear ? "AddHud" : "UpdateHud", commands);
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }

    public String getKey() {
        return key;
    }

    void show() {
        UICommandBuilder commands = new UICommandBuilder();
        build(commands);
        view.clear();
        send("AddHud", commands);
    }

    void remove() {
        view.clear();
        playerRef.sendUIPacket(new PlayerRef.UIPacket("RemoveHud", key, List.of(), List.of()));
        onRemove();
    }

    private void send(String kind, UICommandBuilder commands) {
        view.apply(commands, null);
        playerRef.sendUIPacket(new PlayerRef.UIPacket(kind, key, commands.getCommands(), List.of()));
    }
}
