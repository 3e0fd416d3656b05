package com.welnoto.ischool.common;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The process-wide pool for background work (database and IM jobs): threads are created as
 * needed and reused, and end after 60 seconds idle.
 */
public class CachedThreadPool extends ThreadPoolExecutor {
    /**
     * Built when the class loads.
     */
    private static final CachedThreadPool INSTANCE = new CachedThreadPool();

    private CachedThreadPool() {
        // Zero core threads and a SynchronousQueue: each submit goes to an idle thread or starts a
        // new one and is never queued. The thread count is bounded only by Integer.MAX_VALUE.
        super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mCount = new AtomicInteger();

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "CachedThreadPool-" + mCount.incrementAndGet());
                        // Daemon threads do not keep the process alive.
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public static CachedThreadPool getInstance() {
        return INSTANCE;
    }
}
