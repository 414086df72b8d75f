package com.galrotia.animeboya.utils.multiprocess;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's shared executors: a pool for background work, a smaller pool for light background
 * work and the main thread. Waiting background tasks run by {@link Priority}, the highest first
 * and in submission order within one priority; a task that is no {@link PriorityRunnable} waits
 * as {@link Priority#MEDIUM}.
 */
public class DefaultExecutorSupplier {

    private static final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

    private static DefaultExecutorSupplier instance;

    private final ThreadPoolExecutor backgroundTasks;

    private final ThreadPoolExecutor lightWeightBackgroundTasks;

    private final Executor mainThreadExecutor;

    private DefaultExecutorSupplier() {
        backgroundTasks = new PriorityThreadPoolExecutor(NUMBER_OF_CORES * 2, "background");
        lightWeightBackgroundTasks = new PriorityThreadPoolExecutor(NUMBER_OF_CORES, "light");
        mainThreadExecutor = new MainThreadExecutor();
    }

    public static synchronized DefaultExecutorSupplier getInstance() {
        if (instance == null)
            instance = new DefaultExecutorSupplier();
        return instance;
    }

    public ThreadPoolExecutor forBackgroundTasks() {
        return backgroundTasks;
    }

    public ThreadPoolExecutor forLightWeightBackgroundTasks() {
        return lightWeightBackgroundTasks;
    }

    public Executor forMainThreadTasks() {
        return mainThreadExecutor;
    }

    /**
     * A fixed pool whose queue is ordered by priority. Every queued task is wrapped in a
     * {@link PriorityTask}, since the queue can only order comparable tasks.
     */
    private static class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

        private final AtomicLong sequence = new AtomicLong();

        PriorityThreadPoolExecutor(int threads, String name) {
            super(threads, threads, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<>(),
                    new PoolThreadFactory(name));
        }

        @Override
        public void execute(Runnable command) {
            super.execute(command instanceof PriorityTask ? command
                    : new PriorityTask(command, priorityOf(command), sequence.getAndIncrement()));
        }

        /**
         * The returned Future belongs to the task itself, while the queue orders it by the
         * priority of the given runnable.
         */
        @NonNull
        @Override
        public Future<?> submit(Runnable task) {
            RunnableFuture<Void> future = newTaskFor(task, null);
            super.execute(new PriorityTask(future, priorityOf(task), sequence.getAndIncrement()));
            return future;
        }

        private static Priority priorityOf(Runnable runnable) {
            return runnable instanceof PriorityRunnable
                    ? ((PriorityRunnable) runnable).getPriority() : Priority.MEDIUM;
        }
    }

    private static class PriorityTask implements Runnable, Comparable<PriorityTask> {

        private final Runnable runnable;

        private final Priority priority;

        private final long order;

        PriorityTask(Runnable runnable, Priority priority, long order) {
            this.runnable = runnable;
            this.priority = priority;
            this.order = order;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityTask other) {
            int byPriority = other.priority.compareTo(priority);
            return byPriority != 0 ? byPriority : Long.compare(order, other.order);
        }
    }

    private static class PoolThreadFactory implements ThreadFactory {

        private final AtomicLong count = new AtomicLong();

        private final String name;

        PoolThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
