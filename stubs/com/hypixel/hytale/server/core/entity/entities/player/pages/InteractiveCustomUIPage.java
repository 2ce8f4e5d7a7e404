/*
 * Stand-in for the host's InteractiveCustomUIPage: a custom page that builds its UI and event
 * bindings when opened, receives its client's events decoded by the page's codec, sends further
 * updates and can close itself.
 */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.ExtraInfo;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.CustomUIView;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.bson.BsonDocument;

public abstract class InteractiveCustomUIPage<T> {
    protected final PlayerRef playerRef;
    private final CustomPageLifetime lifetime;
    private final BuilderCodec<T> eventDataCodec;
    private final CustomUIView view;
    /** The manager showing this page; null once closed or replaced. */
    @Nullable
    PageManager manager;

    protected InteractiveCustomUIPage(@Nonnull PlayerRef playerRef, @Nonnull CustomPageLifetime lifetime,
                                      @Nonnull BuilderCodec<T> eventDataCodec) {
        this.playerRef = playerRef;
        this.lifetime = lifetime;
        this.eventDataCodec = eventDataCodec;
        this.view = new CustomUIView("page " + getClass().getSimpleName(), this);
    }

    public abstract void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder commands,
                               @Nonnull UIEventBuilder events, @Nonnull Store<EntityStore> store);

    public abstract void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull T data);

    /** Sends more commands (and bindings) to the open page; with {@code clear} its previous content is dropped first. */
    protected void sendUpdate(@Nullable UICommandBuilder commands, @Nullable UIEventBuilder events, boolean clear) {
        UICommandBuilder batch = commands == null ? new UICommandBuilder() : commands;
        if (clear) {
            view.clear();
        }
        send("UpdatePage", batch, events);
    }

    /** Closes this page on the client. */
    protected void close() {
        if (manager != null) {
            manager.closed(this);
            manager = null;
        }
    }

    public PlayerRef getPlayerRef() {
        return playerRef;
    }

    void open(PageManager manager, Ref<EntityStore> ref, Store<EntityStore> store) {
        UICommandBuilder commands = new UICommandBuilder();
        UIEventBuilder events = new UIEventBuilder();
        build(ref, commands, events, store);
        view.clear();
        send("OpenPage", commands, events);
        this.manager = manager;
    }

    /** A client event: its JSON data decoded by the page's codec is handed to handleDataEvent. */
    void receive(Ref<EntityStore> ref, Store<EntityStore> store, String json) {
        T data = eventDataCodec.decode(BsonDocument.parse(json), new ExtraInfo());
        handleDataEvent(ref, store, data);
    }

    private void send(String kind, UICommandBuilder commands, @Nullable UIEventBuilder events) {
        view.apply(commands, events);
        playerRef.sendUIPacket(new PlayerRef.UIPacket(kind, getClass().getSimpleName(), commands.getCommands(),
                events == null ? List.of() : events.getBindings()));
    }
}
