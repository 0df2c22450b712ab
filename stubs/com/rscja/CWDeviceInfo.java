package com.rscja;

import android.os.Build;

/**
 * Stand-in for the vendor's device-information class (platform code; not served): the model comes
 * from android.os.Build, and the model with CPU adds the hardware name.
 */
public class CWDeviceInfo {
    private final String model;
    private final String modelAndCpu;

    private CWDeviceInfo(String model, String modelAndCpu) {
        this.model = model;
        this.modelAndCpu = modelAndCpu;
    }

    public static CWDeviceInfo getDeviceInfo() {
        return new CWDeviceInfo(Build.MODEL, Build.MODEL + " " + Build.HARDWARE);
    }

    public String getModel() {
        return model;
    }

    public String getModelAndCpu() {
        return modelAndCpu;
    }
}
