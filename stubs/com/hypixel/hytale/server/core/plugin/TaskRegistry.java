/*
 * Stand-in for the host's task registry: scheduled tasks run on the server thread at the first
 * tick once their delay has passed.
 */
package com.hypixel.hytale.server.core.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TaskRegistry {
    private record Task(Runnable task, long dueNanos) {
    }

    private static final List<Task> PENDING = new ArrayList<>();

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        synchronized (PENDING) {
            PENDING.add(new Task(task, System.nanoTime() + unit.toNanos(delay)));
        }
    }

    /** Host side: runs every task whose delay has passed. */
    public static void runDue() {
        List<Task> due = new ArrayList<>();
        long now = System.nanoTime();
        synchronized (PENDING) {
            PENDING.removeIf(t -> t.dueNanos() <= now && due.add(t));
        }
        for (Task task : due) {
            task.task().run();
        }
    }
}
