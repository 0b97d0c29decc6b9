/*
 * Stand-in for Paper's BukkitScheduler, driven by the host's ticks: a task runs on the first tick
 * at least its delay (and at least one tick) after it was scheduled, a timer then every period.
 * Asynchronous tasks run on threads of their own.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task implements BukkitTask {
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        Task(Runnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public void cancel() { cancelled = true; }

        @Override
        public boolean isCancelled() { return cancelled; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final List<Thread> asyncThreads = new ArrayList<>();
    private long currentTick;

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, 0);
    }

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskLater(plugin, runnable, 0);
    }

    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in async task");
        thread.setDaemon(true);
        asyncThreads.add(thread);
        thread.start();
        Task task = new Task(runnable, 0, 0);
        return task;
    }

    /**
     * Waits for every asynchronous task started so far (a host control).
     */
    public void awaitAsyncTasks() throws InterruptedException {
        List<Thread> started;
        synchronized (this) {
            started = new ArrayList<>(asyncThreads);
        }
        for (Thread thread : started) thread.join(10_000);
    }

    /**
     * Runs the tasks due at this tick (a host control, called by the server's tick).
     */
    public void heartbeat(long tick) {
        List<Task> due;
        synchronized (this) {
            currentTick = tick;
            tasks.removeIf(Task::isCancelled);
            due = tasks.stream().filter(t -> t.nextRun <= tick).toList();
        }
        for (Task task : due) {
            if (task.cancelled) continue;
            task.runnable.run();
            synchronized (this) {
                if (task.period > 0) task.nextRun = tick + task.period;
                else task.cancel();
            }
        }
    }
}
