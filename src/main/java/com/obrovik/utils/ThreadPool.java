/*
 * A process-wide singleton holding two executors created on demand. Every method is synchronized
 * on the instance, so creation, submission and shutdown cannot race.
 */
package com.obrovik.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The sled manager's threads: parallel tasks run at once each on a thread of their own, serial
 * tasks one after another. stopThreadPool ends both; the next task starts new ones.
 */
public class ThreadPool {
    private static final ThreadPool instance = new ThreadPool();
    private ExecutorService parallel;
    private ExecutorService serial;

    public static ThreadPool getInstantiation() {
        return instance;
    }

    public synchronized void addParallelTask(Runnable task) {
        if (parallel == null) {
            // A cached pool reuses idle threads and creates new ones as needed, so parallel tasks
            // never wait for each other.
            parallel = Executors.newCachedThreadPool();
        }
        parallel.execute(task);
    }

    public synchronized void addSerialTask(Runnable task) {
        if (serial == null) {
            // A single worker thread runs serial tasks in the order they were submitted.
            serial = Executors.newSingleThreadExecutor();
        }
        serial.execute(task);
    }

    public synchronized void stopThreadPool() {
        if (parallel != null) {
            // shutdownNow interrupts running tasks and drops queued ones. Setting the field to
            // null makes the next add build a fresh executor.
            parallel.shutdownNow();
            parallel = null;
        }
        if (serial != null) {
            serial.shutdownNow();
            serial = null;
        }
    }
}
