// Stand-in for the Paper API (org.bukkit.command.Command).
package org.bukkit.command;

public abstract class Command {
    private final String usage;

    protected Command(final String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return this.usage;
    }
}
