package com.rscja.deviceapi.interfaces;

/**
 * Listener handed to an IUHFA4 backend; its callers only pass it on.
 */
public interface IUpgradeProgress {
}
