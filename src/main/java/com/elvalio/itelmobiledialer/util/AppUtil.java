package com.elvalio.itelmobiledialer.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The app's static helpers (shared; others add theirs). */
public final class AppUtil {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /** Runs the task on a background thread. */
    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
