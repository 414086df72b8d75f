package com.galrotia.animeboya.utils.multiprocess;

/**
 * How soon a queued background task runs; later constants run first.
 */
public enum Priority {
    MEDIUM,
    HIGH,
    IMMEDIATE
}
