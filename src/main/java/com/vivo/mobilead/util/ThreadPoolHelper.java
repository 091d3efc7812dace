package com.vivo.mobilead.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The SDK's background threads; unbounded, since a fetch waits on a second task. */
public class ThreadPoolHelper {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        return POOL.submit(task);
    }
}
