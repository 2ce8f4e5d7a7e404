/*
 * Stand-in for the host's PlayerRef: the component for a connected player's session. It holds the
 * player's uuid, name, world, permission nodes and groups and its entity ref (set by the host once the
 * entity is in the store). What the client receives (chat messages, custom UI packets) is printed
 * and recorded here.
 */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PlayerRef implements Component<EntityStore> {
    private static final ComponentType<EntityStore, PlayerRef> TYPE = ComponentType.create(PlayerRef.class);

    /** A custom UI packet: kind is OpenPage, UpdatePage, ClosePage, AddHud, UpdateHud or RemoveHud. */
    public record UIPacket(String kind, String target, List<UICommandBuilder.Command> commands,
                           List<UIEventBuilder.Binding> bindings) {
        @Override
        public String toString() {
            StringBuilder text = new StringBuilder(kind + " " + target);
            commands.forEach(command -> text.append("\n  ").append(command));
            bindings.forEach(binding -> text.append("\n  ").append(binding));
            return text.toString();
        }
    }

    private final UUID uuid;
    private final String username;
    private final World world;
    private final Set<String> permissions = new HashSet<>();
    private final Set<String> groups = new HashSet<>();
    @Nullable
    private Ref<EntityStore> reference;
    private final List<Message> messages = new ArrayList<>();
    private final List<UIPacket> uiPackets = new ArrayList<>();

    public PlayerRef(@Nonnull UUID uuid, @Nonnull String username, @Nonnull World world) {
        this.uuid = uuid;
        this.username = username;
        this.world = world;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    /** The world the player is in. */
    public World getWorld() {
        return world;
    }

    @Nullable
    public Ref<EntityStore> getReference() {
        return reference;
    }

    public void setReference(@Nullable Ref<EntityStore> reference) {
        this.reference = reference;
    }

    /** Granted permission nodes; "*" grants every node. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** Permission groups the player belongs to, e.g. "hytale:Admin". */
    public Set<String> getGroups() {
        return groups;
    }

    public boolean hasPermission(@Nonnull String node) {
        return permissions.contains(node) || permissions.contains("*");
    }

    public void sendMessage(@Nonnull Message message) {
        messages.add(message);
        System.out.println("[to " + username + "] " + message.getRawText());
    }

    public void sendUIPacket(@Nonnull UIPacket packet) {
        uiPackets.add(packet);
        System.out.println("[to " + username + "] " + packet);
    }

    public List<Message> getMessages() {
        return messages;
    }

    public List<UIPacket> getUIPackets() {
        return uiPackets;
    }

    /** The session is one connection: a copy of the component is the same session. */
    @Override
    public PlayerRef clone() {
        return this;
    }
}
