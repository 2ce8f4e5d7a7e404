/* Stand-in for the host's command registry: hands a plugin's commands to the command manager. */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.AbstractCommand;
import com.hypixel.hytale.server.core.command.system.CommandManager;

public class CommandRegistry {
    public void registerCommand(AbstractCommand command) {
        CommandManager.get().register(command);
    }
}
