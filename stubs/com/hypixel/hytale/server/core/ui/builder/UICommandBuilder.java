/*
 * Stand-in for the host's UICommandBuilder: an ordered batch of UI commands for a client. append
 * adds a .ui document (under Common/UI/Custom/) at the root or as a new child of an element; set
 * and setNull write an element property, addressed as "#Id[childIndex] #ChildId.Property".
 */
package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class UICommandBuilder {
    public enum Type { Append, Set, SetNull }

    /** For Append, target is the parent element (null for the root) and value the document path. */
    public record Command(Type type, @Nullable String target, @Nullable Object value) {
        @Override
        public String toString() {
            return switch (type) {
                case Append -> "append " + (target == null ? "<root>" : target) + " <- " + value;
                case Set -> "set " + target + " = " + (value instanceof String s ? '"' + s + '"' : value);
                case SetNull -> "set " + target + " = null";
            };
        }
    }

    private final List<Command> commands = new ArrayList<>();

    public UICommandBuilder append(@Nonnull String documentPath) {
        commands.add(new Command(Type.Append, null, documentPath));
        return this;
    }

    public UICommandBuilder append(@Nonnull String parentSelector, @Nonnull String documentPath) {
        commands.add(new Command(Type.Append, parentSelector, documentPath));
        return this;
    }

    /** Sets a property to a String, number, boolean, Message or Value reference. */
    public UICommandBuilder set(@Nonnull String target, @Nonnull Object value) {
        commands.add(new Command(Type.Set, target, value));
        return this;
    }

    public UICommandBuilder setNull(@Nonnull String target) {
        commands.add(new Command(Type.SetNull, target, null));
        return this;
    }

    public List<Command> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    public boolean isEmpty() {
        return commands.isEmpty();
    }
}
