// Stand-in for the Paper API (org.bukkit.command.PluginCommand).
package org.bukkit.command;

public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(final String usage) {
        super(usage);
    }

    /**
     * Null until setExecutor is called, unlike Bukkit, where the executor falls back to the owning
     * plug-in.
     */
    public CommandExecutor getExecutor() {
        return this.executor;
    }

    public void setExecutor(final CommandExecutor executor) {
        this.executor = executor;
    }
}
