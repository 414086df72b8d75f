/*
 * Tests DefaultExecutorSupplier's pools. The priority test fills every core thread of the
 * background pool with blocked tasks so that new tasks wait in the queue. It then frees one thread
 * and records the order in which they run: priority tasks first, higher priority first, whether
 * passed to execute or submit. The main-thread test posts from a lightweight pool and checks that
 * the task runs only once the main looper is idled.
 */
package com.galrotia.animeboya.utils.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DefaultExecutorSupplierTest {

    /**
     * Occupies every thread of the pool; all but one are freed by the second latch, the last by
     * the third.
     */
    private static CountDownLatch[] occupy(ThreadPoolExecutor pool) throws InterruptedException {
        // One blocking task per core thread. started confirms all of them are running before more
        // tasks are queued, so later tasks cannot begin on an idle thread.
        int threads = pool.getCorePoolSize();
        CountDownLatch started = new CountDownLatch(threads);
        CountDownLatch releaseOne = new CountDownLatch(1);
        CountDownLatch releaseRest = new CountDownLatch(1);
        for (int i = 0; i < threads; i++) {
            // Task 0 waits on releaseOne and the rest on releaseRest. Freeing the first latch
            // leaves exactly one thread to drain the queue, so run order equals queue order.
            CountDownLatch release = i == 0 ? releaseOne : releaseRest;
            pool.execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        assertTrue(started.await(5, TimeUnit.SECONDS));
        return new CountDownLatch[]{releaseOne, releaseRest};
    }

    @Test
    public void queuedTasksRunByPriorityWhetherSubmittedOrExecuted() throws Exception {
        ThreadPoolExecutor pool = DefaultExecutorSupplier.getInstance().forBackgroundTasks();
        CountDownLatch[] release = occupy(pool);
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(4);

        pool.execute(() -> { order.add("plain execute"); done.countDown(); });
        Future<?> submitted = pool.submit(() -> { order.add("plain submit"); done.countDown(); });
        pool.submit(new PriorityRunnable(Priority.HIGH) {
            @Override
            public void run() { order.add("high"); done.countDown(); }
        });
        pool.execute(new PriorityRunnable(Priority.IMMEDIATE) {
            @Override
            public void run() { order.add("immediate"); done.countDown(); }
        });

        release[0].countDown(); // one thread works through the queue
        try {
            // The finally frees the other threads even when this wait fails, because the pool
            // comes from a shared instance that later tests use too.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } finally {
            release[1].countDown();
        }
        // Queued as plain execute, plain submit, HIGH and IMMEDIATE, they run as IMMEDIATE, HIGH,
        // then the two plain tasks in the order they came.
        assertEquals(List.of("immediate", "high", "plain execute", "plain submit"), order);
        assertNull(submitted.get(5, TimeUnit.SECONDS)); // the future completes, not cancelled
    }

    @Test
    public void mainThreadTasksRunOnTheMainLooper() throws Exception {
        AtomicBoolean onMain = new AtomicBoolean();
        // get waits until the lightweight task has made its post, so the main-looper task is
        // queued but has not run yet.
        DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().submit(() ->
                DefaultExecutorSupplier.getInstance().forMainThreadTasks()
                        .execute(() -> onMain.set(Looper.myLooper() == Looper.getMainLooper())))
                .get(5, TimeUnit.SECONDS);

        assertFalse(onMain.get()); // posted, not yet run
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain.get());
    }
}
