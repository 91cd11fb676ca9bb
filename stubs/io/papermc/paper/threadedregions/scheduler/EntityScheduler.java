// Stand-in for the Paper API (io.papermc.paper.threadedregions.scheduler.EntityScheduler): tasks run on the stand-in server's ticks while the entity lives.
package io.papermc.paper.threadedregions.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

public class EntityScheduler {
    private final List<ScheduledTask> tasks = new ArrayList<>();

    /** Runs the task on the next tick. */
    public ScheduledTask run(final JavaPlugin plugin, final Consumer<ScheduledTask> task, final Runnable retired) {
        return runAtFixedRate(plugin, task, retired, 1L, 0L);
    }

    /**
     * Never runs retired; Paper does when the entity is removed.
     */
    public ScheduledTask runAtFixedRate(final JavaPlugin plugin, final Consumer<ScheduledTask> task, final Runnable retired,
                                       final long initialDelayTicks, final long periodTicks) {
        ScheduledTask scheduled = new ScheduledTask(task, initialDelayTicks, periodTicks);
        this.tasks.add(scheduled);
        return scheduled;
    }

    /** Called by the stand-in server once a tick. */
    public void tick() {
        for (ScheduledTask task : List.copyOf(this.tasks)) {
            if (task.tick()) this.tasks.remove(task);
        }
    }
}
