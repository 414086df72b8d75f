/*
 * Runs submitted tasks one at a time, in submission order, on the wrapped executor, handing over
 * the next only after the previous one ends; the queue and active are guarded by the manager's
 * lock.
 */
package com.galrotia.animeboya;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

public class ExecutorManager implements Executor {
    public final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    public final Executor executor;
    public Runnable active;

    public ExecutorManager(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        // The finally hands off the next task even when command throws, so one failing task does
        // not stall the queue.
        tasks.add(new Runnable() {
            public void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // Only an idle manager starts the chain; otherwise the running task's finally picks this
        // one up.
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        try {
            if ((active = tasks.poll()) != null) {
                executor.execute(active);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
