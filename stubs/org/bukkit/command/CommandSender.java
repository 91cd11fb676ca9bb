// Stand-in for the Paper API (org.bukkit.command.CommandSender).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
}
