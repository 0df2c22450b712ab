/*
 * Built with Builder; when unset, the address is null and the delay 0, which runs the reconnect on
 * the next main-loop pass. build returns the builder's single instance, so later setter calls
 * change it too.
 */
package com.obrovik.usdk.io.queue;

/**
 * A queued reconnect: the BLE address and how long to wait before trying.
 */
public class RequestTask {
    private String address;
    private long delay;

    public String getAddress() {
        return address;
    }

    public long getDelay() {
        return delay;
    }

    public static class Builder {
        private final RequestTask task = new RequestTask();

        public Builder address(String address) {
            task.address = address;
            return this;
        }

        public Builder delay(long delay) {
            task.delay = delay;
            return this;
        }

        public RequestTask build() {
            return task;
        }
    }
}
