package com.galrotia.animeboya.utils.multiprocess;

/**
 * A task that carries the {@link Priority} it waits in the background queue with.
 */
public abstract class PriorityRunnable implements Runnable {

    private final Priority priority;

    public PriorityRunnable(Priority priority) {
        this.priority = priority;
    }

    public Priority getPriority() {
        return priority;
    }
}
