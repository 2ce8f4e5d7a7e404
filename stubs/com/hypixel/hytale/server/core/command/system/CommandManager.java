/*
 * Stand-in for the host's CommandManager: the registered commands. handle runs a line a player
 * typed: the first word picks a command by name or alias, each following word that names a
 * sub-command descends into it, and every command on the way must pass its permission check;
 * otherwise the sender is told why and nothing runs.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CommandManager {
    private static final CommandManager INSTANCE = new CommandManager();

    private final List<AbstractCommand> commands = new ArrayList<>();

    public static CommandManager get() {
        return INSTANCE;
    }

    /** Adds a command; a name or alias already taken is refused. */
    public synchronized void register(@Nonnull AbstractCommand command) {
        List<String> names = new ArrayList<>(command.getAliases());
        names.add(command.getName());
        for (String name : names) {
            if (find(name) != null) {
                throw new IllegalArgumentException("Command name already registered: " + name);
            }
        }
        commands.add(command);
    }

    public synchronized List<AbstractCommand> getCommands() {
        return Collections.unmodifiableList(new ArrayList<>(commands));
    }

    /** Host side: runs {@code line} (with or without its leading '/') for {@code sender}; true when a command ran. */
    public boolean handle(@Nonnull PlayerRef sender, @Nonnull String line) {
        String input = line.strip();
        if (input.startsWith("/")) {
            input = input.substring(1);
        }
        List<String> words = new ArrayList<>(Arrays.asList(input.split("\\s+")));
        if (words.isEmpty() || words.get(0).isEmpty()) {
            return false;
        }
        AbstractCommand command;
        synchronized (this) {
            command = find(words.get(0));
        }
        if (command == null) {
            sender.sendMessage(Message.raw("Unknown command: /" + words.get(0)));
            return false;
        }
        String path = "/" + words.remove(0);
        while (true) {
            if (!command.hasPermission(sender)) {
                sender.sendMessage(Message.raw("You do not have permission to use " + path + "."));
                return false;
            }
            AbstractCommand sub = words.isEmpty() ? null : command.findSubCommand(words.get(0));
            if (sub == null) {
                break;
            }
            path += " " + words.remove(0);
            command = sub;
        }
        if (!words.isEmpty() && !command.getSubCommands().isEmpty()) {
            sender.sendMessage(Message.raw("Unknown sub-command of " + path + ": " + words.get(0)));
            return false;
        }
        command.run(new CommandContext(sender, line.strip(), words));
        return true;
    }

    @Nullable
    private AbstractCommand find(String name) {
        return commands.stream().filter(command -> command.matches(name)).findFirst().orElse(null);
    }
}
