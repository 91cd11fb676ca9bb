// Stand-in for the Paper API (org.bukkit.event.player.PlayerQuitEvent).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerQuitEvent extends Event {
    private final Player player;

    public PlayerQuitEvent(final Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return this.player;
    }
}
