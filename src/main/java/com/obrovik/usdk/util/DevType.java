/*
 * Classifies reader modules by integer type code and reports whether the device or app uses an
 * English build. The module checks are plain lookups on character codes; isPDASystemEN reads two
 * platform properties once and caches the result in a static field, while isPhoneSystemEN reads
 * the locale on each call.
 */
package com.obrovik.usdk.util;

import android.content.Context;
import android.device.DeviceManager;
import android.util.Log;

import java.util.Locale;

public class DevType {

    private static final String UROVO_PWV_CUSTOM_ENBUILD = "pwv.custom.enbuild";
    private static final String UROVO_GMS = "persist.sys.urv.gms";

    public static boolean isShortModule(int readtype) {
        return readtype == 'N' || readtype == 'j' || readtype == 'P';
    }

    /**
     * For example, 'N' gives 28 and 'P' gives 26; an unlisted code is logged and gets 33, the same
     * as the group with 40 and 'q'.
     */
    public static int getModuleMaxPower(int readtype) {
        int maxPower;
        if(readtype=='N'){
            maxPower=28;
        }else if(readtype=='P'){
            maxPower=26;
        }else if(readtype=='j'){
            maxPower=30;
        }else if(readtype==40||readtype=='q'||readtype=='}'||readtype=='p'||readtype=='a'){
            maxPower=33;
        }else if(readtype=='1'||readtype=='O'){
            maxPower=30;
        }else{
            Log.e("readType","["+readtype+"]");
            maxPower=33;
        }
        return maxPower;
    }

    public static boolean isExMode(int readtype) {
        return readtype == 'N' || readtype == 'j' || readtype == 'q' || readtype == '}' || readtype == 'p' || readtype == '1' || readtype == 'O';
    }

    /**
     * 0 means not English and 1 means English; once either is set it is never reset, so later
     * calls return at once without reading the properties again.
     */
    private static int systemVersion = -1;
    private static DeviceManager deviceManager;
    public static boolean isPDASystemEN() {
        if (systemVersion == 0) {
            return false;
        } else if (systemVersion == 1) {
            return true;
        }

        try {
            deviceManager = new DeviceManager();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (deviceManager == null) {
            systemVersion = 0;
        }

        boolean isEnVersion = false;
        // The second property is read only when the first is not "true"; any exception here,
        // including one from a null deviceManager, leaves isEnVersion false, so 0 is cached.
        try {
            isEnVersion = deviceManager.getSettingProperty("persist-"+UROVO_PWV_CUSTOM_ENBUILD).equals("true")
                    || deviceManager.getSettingProperty("persist-"+UROVO_GMS).equals("true");
            Log.v("locale", "isEnVersion   " + isEnVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isEnVersion) {
            systemVersion = 1;
        } else {
            systemVersion = 0;
        }

        return systemVersion == 1;
    }

    /**
     * A null context counts as English; otherwise every language except "zh" does.
     */
    public static boolean isPhoneSystemEN(Context context) {
        if (context == null) {
            Log.e("locale", "context == null ");
            return true;
        }
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return !("zh".equals(language));
    }

}
