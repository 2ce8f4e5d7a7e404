/* Stand-in for the host's Message: a chat or UI text sent to a client; here plain raw text. */
package com.hypixel.hytale.server.core;

import javax.annotation.Nonnull;

public final class Message {
    private final String rawText;

    private Message(String rawText) {
        this.rawText = rawText;
    }

    @Nonnull
    public static Message raw(@Nonnull String text) {
        return new Message(text);
    }

    public String getRawText() {
        return rawText;
    }

    @Override
    public String toString() {
        return rawText;
    }
}
