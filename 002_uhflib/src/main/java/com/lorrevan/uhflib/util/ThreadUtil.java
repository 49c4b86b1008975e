/*
 * Holds one process-wide cached thread pool behind a static instance; the pool creates threads on
 * demand and reuses idle ones.
 */
package com.lorrevan.uhflib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One executor shared by the plugin's background work.
 */
public class ThreadUtil {
    private static final ThreadUtil INSTANCE = new ThreadUtil();
    private final ExecutorService exService = Executors.newCachedThreadPool();

    public static ThreadUtil getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExService() {
        return exService;
    }
}
