/*
 * Stand-in for the host's EventData: the key/value pairs a client sends when a bound event fires.
 * A key starting with @ takes its value from the element property its value names (e.g.
 * "#SearchBar.Value"); other values are sent as written.
 */
package com.hypixel.hytale.server.core.ui.builder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;

public final class EventData {
    private final Map<String, String> entries = new LinkedHashMap<>();

    @Nonnull
    public static EventData of(@Nonnull String key, @Nonnull String value) {
        return new EventData().append(key, value);
    }

    @Nonnull
    public EventData append(@Nonnull String key, @Nonnull String value) {
        entries.put(key, value);
        return this;
    }

    public Map<String, String> getEntries() {
        return Collections.unmodifiableMap(entries);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
