/*
 * Holds string constants that name reader settings, in a plain set and a GRIP_ set whose strings
 * carry a GRIP_ prefix, so the same setting has a different string in each set. The fields are not
 * final, so any code can reassign one and change the string that every later user sees.
 */
package com.obrovik.usdk.util;

public class SPKey {
    public static String KEY_ADDRESS = "address";
    public static String KEY_CNTY = "CNTY";
    public static String KEY_BAND = "BAND";
    public static String KEY_MAX_POWER = "MAX_POWER";
    public static String KEY_IS_DBM = "KEY_IS_DBM";
    public static String INVENTORY_MEM_BANK = "INVENTORY_MEM_BANK";
    public static String INVENTORY_MEM_BANK_STARTADDRESS = "INVENTORY_MEM_BANK_STARTADDRESS";
    public static String INVENTORY_MEM_BANK_LENGTH = "INVENTORY_MEM_BANK_LENGTH";

    public static String POWER = "POWER";
    /**
     * The field name and its string differ: the string is "INVENTORY_MODE", not the field name.
     */
    public static String INVENTORY_SCENE_MODE ="INVENTORY_MODE";

    /**
     * These short strings reappear after the prefix in the GRIP_ set below, so "TG" pairs with
     * "GRIP_TG".
     */
    public static String TARGET = "TG";
    public static String SESSION = "SS";
    public static String QValue = "QV";
    public static String Profile = "Pf";
    public static String RSSI = "rssi";

    public static String PASSWORD = "PW";

    public static String GRIP_INVENTORY_MEM_BANK = "GRIP_INVENTORY_MEM_BANK";
    public static String GRIP_INVENTORY_MEM_BANK_STARTADDRESS = "GRIP_INVENTORY_MEM_BANK_STARTADDRESS";
    public static String GRIP_INVENTORY_MEM_BANK_LENGTH = "GRIP_INVENTORY_MEM_BANK_LENGTH";

    public static String GRIP_POWER = "GRIP_POWER";
    public static String GRIP_INVENTORY_SCENE_MODE ="GRIP_INVENTORY_SCENE_MODE";

    public static String GRIP_TARGET = "GRIP_TG";
    public static String GRIP_SESSION = "GRIP_SS";
    public static String GRIP_QValue = "GRIP_QV";
    public static String GRIP_Profile = "GRIP_Pf";
    public static String GRIP_RSSI = "GRIP_rssi";

    public static String GRIP_IvtType = "GRIP_IvtType";
    public static String GRIP_Memory= "GRIP_Memory";
    public static String  GRIP_Password = "00000000";
    public static String GRIP_WordPtr = "GRIP_WordPtr";
    public static String GRIP_Length = "GRIP_Length";
    public static String GRIP_ScanTime = "GRIP_ScanTime";
    public static String GRIP_Interval = "GRIP_Interval";
    public static String GRIP_dwellTime = "GRIP_dwellTime";
    public static String GRIP_Range = "GRIP_Range";
}
