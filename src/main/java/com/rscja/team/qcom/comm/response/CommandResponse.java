/*
 * Holds the bytes of one reader answer frame in a public, mutable field.
 */
package com.rscja.team.qcom.comm.response;

/**
 * Answer to one command sent to a reader: the bytes of the answer frame as received.
 */
public class CommandResponse {
    public byte[] data;
}
