/*
 * Single-method callback through which a module version read reports back.
 */
package com.obrovik.rfid;

/**
 * Told the module's version text ("" when it could not be read).
 */
public interface RfidModuleVersionInfoCallBack {
    void onVersionInfo(String version);
}
