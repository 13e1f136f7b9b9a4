/*
 * Keeps one shared instance whose counter numbers every worker thread it makes. Each
 * createExecutor call returns a new executor with a single thread. The caller owns it, since
 * nothing here shuts it down.
 */
package com.welretra.radella.im.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Hands out single-thread executors for chat work, with named daemon threads. */
public final class ThreadPoolManager {
    private static final ThreadPoolManager instance = new ThreadPoolManager();
    /**
     * Shared by all executors of this instance, so thread names stay unique across them: the first
     * thread is im-worker-1, the next im-worker-2.
     */
    private final AtomicInteger count = new AtomicInteger();

    private ThreadPoolManager() {
    }

    public static ThreadPoolManager getInstance() {
        return instance;
    }

    public ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "im-worker-" + count.incrementAndGet());
                // Daemon threads do not keep the process's JVM alive once only they remain.
                thread.setDaemon(true);
                return thread;
            }
        });
    }
}
