/*
 * Bluetooth form of a reader answer; the constructor stores the given array itself, with no copy.
 */
package com.rscja.team.qcom.bluetooth.response;

/**
 * Answer to one command sent over a Bluetooth reader connection (IBluetoothData.sendAndReceive).
 */
public class CommandResponse extends com.rscja.team.qcom.comm.response.CommandResponse {
    public CommandResponse(byte[] data) {
        this.data = data;
    }
}
