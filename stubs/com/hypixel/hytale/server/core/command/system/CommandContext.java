/* Stand-in for the host's CommandContext: who typed a command, what they typed, and the words left after the command's names. */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.List;

import javax.annotation.Nonnull;

public final class CommandContext {
    private final PlayerRef sender;
    private final String input;
    private final List<String> arguments;

    public CommandContext(@Nonnull PlayerRef sender, @Nonnull String input, @Nonnull List<String> arguments) {
        this.sender = sender;
        this.input = input;
        this.arguments = List.copyOf(arguments);
    }

    public PlayerRef sender() {
        return sender;
    }

    public String getInput() {
        return input;
    }

    public List<String> getArguments() {
        return arguments;
    }

    public void sendMessage(@Nonnull Message message) {
        sender.sendMessage(message);
    }
}
