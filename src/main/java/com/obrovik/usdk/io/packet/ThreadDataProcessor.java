/*
 * Decouples reading from parsing. addQueue may be called from the read thread at any time, submit
 * starts the single consumer, and setProcessorListener chooses who parses. Chunks added before
 * submit wait in the queue until the worker starts.
 */
package com.obrovik.usdk.io.packet;

import com.obrovik.usdk.io.listener.ProcessorListener;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The parse thread: received chunks are queued in arrival order and handed one by one to the
 * listener on a single worker thread, so the receiving side never waits for parsing.
 */
public class ThreadDataProcessor {
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private volatile ProcessorListener listener;
    private Thread worker;

    /**
     * Starts the worker; a second call keeps the running one.
     */
    public synchronized void submit() {
        if (worker != null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        String hex = queue.take();
                        // Read once into a local so the null check and the call see the same
                        // listener; when none is set, the taken chunk is discarded, not requeued.
                        ProcessorListener current = listener;
                        if (current != null) {
                            current.takeReceive(hex);
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "ThreadDataProcessor");
        // Daemon, so the worker does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public void setProcessorListener(ProcessorListener listener) {
        this.listener = listener;
    }

    public void addQueue(String hex) {
        queue.offer(hex);
    }
}
