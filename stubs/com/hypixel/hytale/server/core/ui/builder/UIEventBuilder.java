/* Stand-in for the host's UIEventBuilder: collects the event bindings a page sends to its client. */
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public final class UIEventBuilder {
    /** One binding: when {@code type} happens on the element at {@code selector}, the client sends {@code data}. */
    public record Binding(CustomUIEventBindingType type, String selector, EventData data, boolean locksInterface) {
        @Override
        public String toString() {
            return "bind " + type + " " + selector + " -> " + data + (locksInterface ? "" : " (no lock)");
        }
    }

    private final List<Binding> bindings = new ArrayList<>();

    public UIEventBuilder addEventBinding(@Nonnull CustomUIEventBindingType type, @Nonnull String selector, @Nonnull EventData data) {
        return addEventBinding(type, selector, data, true);
    }

    public UIEventBuilder addEventBinding(@Nonnull CustomUIEventBindingType type, @Nonnull String selector, @Nonnull EventData data,
                                          boolean locksInterface) {
        bindings.add(new Binding(type, selector, data, locksInterface));
        return this;
    }

    public List<Binding> getBindings() {
        return Collections.unmodifiableList(bindings);
    }
}
