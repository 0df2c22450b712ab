package com.rscja.deviceapi.enums;

/**
 * Antenna port of an A4 reader; its callers only pass it on and name no port.
 */
public enum AntennaEnum {
}
