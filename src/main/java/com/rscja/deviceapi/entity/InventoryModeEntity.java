package com.rscja.deviceapi.entity;

/**
 * Reader setting or state exchanged with an IUHFA4 backend; its callers only pass it on.
 */
public class InventoryModeEntity {
}
