package org.bralevan.axonpcs.util;

import org.bralevan.axonpcs.AxoNPCsPlugin;
import org.bukkit.entity.Player;

public final class SchedulerUtil {
    private final AxoNPCsPlugin plugin;

    public SchedulerUtil(final AxoNPCsPlugin plugin) {
        this.plugin = plugin;
    }

    /** Runs the task on the player's entity scheduler, on the next tick. */
    public void runEntity(final Player player, final Runnable task) {
        // Runs on the player's own scheduler. With no retired callback, the task is dropped if the
        // player has left first.
        player.getScheduler().run(this.plugin, scheduled -> task.run(), null);
    }
}
