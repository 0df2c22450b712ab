/*
 * A two-state enum, with no intermediate connecting or error state.
 */
package com.rscja.deviceapi.interfaces;

/**
 * Connection state of a reader backend.
 */
public enum ConnectionStatus {
    CONNECTED,
    DISCONNECTED
}
