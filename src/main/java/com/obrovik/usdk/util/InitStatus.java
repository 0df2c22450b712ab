/*
 * Holds one static flag, read and written through the two accessors, that stays false until set.
 */
package com.obrovik.usdk.util;

public class InitStatus {
    private static boolean isInitStatusRR = false;

    public static void setInitStatusUART(boolean isInitStatus){
        isInitStatusRR = isInitStatus;
    }
    public static boolean getInitStatusUART(){
        return  isInitStatusRR;
    }

}
