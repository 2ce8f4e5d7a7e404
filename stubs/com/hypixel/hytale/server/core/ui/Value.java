/* Stand-in for the host's Value: a UI property value, here a reference to a named value (@Name) defined in a .ui document. */
package com.hypixel.hytale.server.core.ui;

import javax.annotation.Nonnull;

public final class Value<T> {
    private final String document;
    private final String name;

    private Value(String document, String name) {
        this.document = document;
        this.name = name;
    }

    /** A reference to the value {@code @name} of the document at {@code document} (under Common/UI/Custom/). */
    @Nonnull
    public static <T> Value<T> ref(@Nonnull String document, @Nonnull String name) {
        return new Value<>(document, name);
    }

    public String getDocument() {
        return document;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ref(" + document + ", @" + name + ")";
    }
}
