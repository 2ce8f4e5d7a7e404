/* Stand-in for the host's CommandBase: a command whose work runs at once, on the caller's thread, in executeSync. */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandContext;

import javax.annotation.Nonnull;

public abstract class CommandBase extends AbstractCommand {
    protected CommandBase(@Nonnull String name, @Nonnull String description) {
        super(name, description);
    }

    protected abstract void executeSync(@Nonnull CommandContext context);

    @Override
    protected final void run(@Nonnull CommandContext context) {
        executeSync(context);
    }
}
