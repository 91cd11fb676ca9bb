// Stand-in for the Paper API (io.papermc.paper.threadedregions.scheduler.ScheduledTask): a task counted down in ticks.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

public class ScheduledTask {
    private final Consumer<ScheduledTask> task;
    private final long period;
    private long delay;
    private boolean cancelled;

    ScheduledTask(final Consumer<ScheduledTask> task, final long delay, final long period) {
        this.task = task;
        this.delay = delay;
        this.period = period;
    }

    public void cancel() {
        this.cancelled = true;
    }

    /** Runs the task when due; true once it is done. */
    boolean tick() {
        if (!this.cancelled && --this.delay <= 0) {
            this.task.accept(this);
            this.delay = this.period;
        }
        return this.cancelled || this.period <= 0 && this.delay <= 0;
    }
}
