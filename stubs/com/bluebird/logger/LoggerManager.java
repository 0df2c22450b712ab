package com.bluebird.logger;

/**
 * Stand-in for the platform's log-trace service ("bblogger_service"), which this host lacks: it
 * only records whether a trace runs and of which log types.
 */
public class LoggerManager {
    private int[] types;

    public void startLogger(int[] types) {
        this.types = types == null ? null : types.clone();
    }

    public void stopLogger() {
        types = null;
    }

    public boolean isLogging() {
        return types != null;
    }
}
