/*
 * A single-method listener, so a lambda can implement it; each call receives one of the two
 * ConnectionStatus values.
 */
package com.rscja.deviceapi.interfaces;

/**
 * Listener handed to an IUHFA4 backend: told of each connect and disconnect of the reader.
 */
public interface ConnectionStatusCallback {
    void onConnectionStatus(ConnectionStatus status);
}
