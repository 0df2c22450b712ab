/*
 * A single-method interface, so a lambda can implement it; each call carries one UHFTAGInfo.
 */
package com.rscja.deviceapi.interfaces;

import com.rscja.deviceapi.entity.UHFTAGInfo;

/**
 * Listener handed to an IUHFA4 backend: while it is set, each tag an inventory reads goes here
 * instead of to the backend's buffer.
 */
public interface IUHFInventoryCallback {
    void onInventoryTag(UHFTAGInfo tag);
}
