/*
 * Stand-in for the host's AbstractCommand: a named command with aliases, sub-commands, a required
 * permission node and the permission groups that hold that node. A sender may run it when nothing
 * is required, when it has the node, or when it is in one of the groups.
 */
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractCommand {
    private final String name;
    private final String description;
    private final List<String> aliases = new ArrayList<>();
    private final List<AbstractCommand> subCommands = new ArrayList<>();
    @Nullable
    private String permission;
    private final Set<String> permissionGroups = new LinkedHashSet<>();

    protected AbstractCommand(@Nonnull String name, @Nonnull String description) {
        this.name = name;
        this.description = description;
    }

    /** Runs the command for a sender that passed the permission check. */
    protected abstract void run(@Nonnull CommandContext context);

    public void requirePermission(@Nonnull String node) {
        this.permission = node;
    }

    public void setPermissionGroups(@Nonnull String... groups) {
        permissionGroups.clear();
        Collections.addAll(permissionGroups, groups);
    }

    public void addAliases(@Nonnull String... names) {
        Collections.addAll(aliases, names);
    }

    public void addSubCommand(@Nonnull AbstractCommand command) {
        subCommands.add(command);
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return Collections.unmodifiableList(aliases);
    }

    public List<AbstractCommand> getSubCommands() {
        return Collections.unmodifiableList(subCommands);
    }

    /** True when {@code token} is this command's name or one of its aliases, ignoring case. */
    public boolean matches(@Nonnull String token) {
        String lower = token.toLowerCase(Locale.ROOT);
        return name.equalsIgnoreCase(lower) || aliases.stream().anyMatch(alias -> alias.equalsIgnoreCase(lower));
    }

    @Nullable
    public AbstractCommand findSubCommand(@Nonnull String token) {
        return subCommands.stream().filter(command -> command.matches(token)).findFirst().orElse(null);
    }

    public boolean hasPermission(@Nonnull PlayerRef sender) {
        if (permission == null && permissionGroups.isEmpty()) {
            return true;
        }
        return (permission != null && sender.hasPermission(permission))
                || permissionGroups.stream().anyMatch(sender.getGroups()::contains);
    }
}
