package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.NamedThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The mediation's threads. executor runs work in parallel; syncExecute runs tasks one after
 * another on a thread of their own, never on the caller's.
 */
public final class ThreadManager {
    public static final ExecutorService executor = Executors.newCachedThreadPool(new NamedThreadFactory("dirichlet_worker"));
    private static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("dirichlet_serial"));

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    public static void syncExecute(Runnable task) {
        serialExecutor.execute(task);
    }
}
