// A stand-in for a command declared in a plugin's plugin.yml, run through its executor.
package org.bukkit.command;

public class PluginCommand extends Command {
    public TabExecutor executor;
    public TabExecutor completer;

    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabExecutor completer) {
        this.completer = completer;
    }
}
