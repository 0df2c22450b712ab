package com.rscja.deviceapi.interfaces;

import com.rscja.team.qcom.bluetooth.response.CommandResponse;

/**
 * A Bluetooth reader connection that sends one command frame and waits for its answer. The code
 * holding the connection hands it to ReaderBluetoothParameter and ReaderBootLoader.
 */
public interface IBluetoothData {
    /**
     * @return the answer, or null when none came within timeout milliseconds
     */
    CommandResponse sendAndReceive(byte[] cmd, int timeout);
}
