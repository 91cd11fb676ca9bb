// Stand-in for the Paper API (org.bukkit.entity.Player).
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player extends HumanEntity implements CommandSender {
    private final String name;

    /** The UUID comes from the name, as on an offline-mode server. */
    public Player(final String name, final Location location) {
        super(EntityType.PLAYER, location, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public void sendMessage(final Component message) {
        this.seen.add(message);
    }

    @Override
    public String toString() {
        return super.toString() + " name=" + this.name;
    }
}
