// Stand-in for the Paper API (io.papermc.paper.threadedregions.scheduler.ScheduledTask): a task counted down in ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

/**
 * Has no cancel(), unlike Paper's ScheduledTask.
 */
public class ScheduledTask {
    private final Consumer<ScheduledTask> task;
    private final long period;
    private long delay;

    ScheduledTask(final Consumer<ScheduledTask> task, final long delay, final long period) {
        this.task = task;
        this.delay = delay;
        this.period = period;
    }

    /** Runs the task when due; true once it is done. */
    boolean tick() {
        if (--this.delay <= 0) {
            this.task.accept(this);
            this.delay = this.period;
        }
        return this.period <= 0 && this.delay <= 0;
    }
}
