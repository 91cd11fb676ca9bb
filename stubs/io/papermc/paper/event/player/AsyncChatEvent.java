// Stand-in for the Paper API (io.papermc.paper.event.player.AsyncChatEvent).
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class AsyncChatEvent extends Event {
    private final Player player;
    private final Component message;
    private boolean cancelled;

    /**
     * Paper's event also holds viewers, renderer and original message; this stub lacks them.
     */
    public AsyncChatEvent(final Player player, final Component message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return this.player;
    }

    public Component message() {
        return this.message;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public void setCancelled(final boolean cancelled) {
        this.cancelled = cancelled;
    }
}
