package com.common.common.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread "<prefix>-<n>" so the SDK's pools show up by name.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String namePrefix;
    /**
     * Numbering starts at 1. The counter is atomic, so threads created concurrently never share a
     * number.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Daemon status and priority come from the thread that calls newThread.
        return new Thread(runnable, namePrefix + "-" + count.getAndIncrement());
    }
}
