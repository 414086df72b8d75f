/*
 * Checks that ExecutorManager, given a four-thread pool, still runs its tasks one after another in
 * submission order, and that a task that throws does not stop the tasks queued after it.
 */
package com.galrotia.animeboya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorManagerTest {

    @Test
    public void tasksRunOneAtATimeInOrderOnThePoolEvenAfterAFailure() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        ExecutorManager serial = new ExecutorManager(pool);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        AtomicInteger running = new AtomicInteger();
        // The highest number of tasks seen running at once; anything above 1 would mean two ran in
        // parallel.
        AtomicInteger most = new AtomicInteger();
        // Counts only the ten well-behaved tasks, since the failing one never reaches a countdown.
        CountDownLatch done = new CountDownLatch(10);
        serial.execute(() -> {
            throw new IllegalStateException("a failing task");
        });
        for (int i = 0; i < 10; i++) {
            int n = i;
            serial.execute(() -> {
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    // The pause widens the window in which a second task could overlap this one.
                    Thread.sleep(5);
                } catch (InterruptedException ignored) {
                }
                order.add(n);
                running.decrementAndGet();
                done.countDown();
            });
        }

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9), order);
        assertEquals(1, most.get());
        pool.shutdown();
    }
}
