/*
 * Reflection helpers. Each public method fixes a parameter-type list, and all of them go through
 * invoke, which looks up the method declared on the object's runtime class, makes it accessible
 * and calls it. Because getDeclaredMethod is used, a method the class only inherits is not found,
 * and the call ends in the logged-failure path.
 */
package com.obrovik.usdk.rfid.util;

import android.content.Context;
import android.util.Log;

import com.obrovik.usdk.listener.InitListener;

import java.lang.reflect.Method;

/**
 * Calls RfidManager's non-public methods by name. A missing object or method, or a failure inside
 * the call, is logged and ends the call (false where a result is asked for).
 */
public class DeclaredMethodUtils {
    private static final String TAG = "DeclaredMethodUtils";

    public static void declaredMethodString(Object object, String name, String arg) {
        invoke(object, name, new Class<?>[]{String.class}, arg);
    }

    public static void declaredMethodInit(Object object, String name, InitListener listener) {
        invoke(object, name, new Class<?>[]{InitListener.class}, listener);
    }

    public static void declaredMethodBle(Object object, String name, Context context, String mac, InitListener listener) {
        invoke(object, name, new Class<?>[]{Context.class, String.class, InitListener.class}, context, mac, listener);
    }

    /**
     * Only a returned Boolean TRUE counts. A void method, a false result, a non-Boolean result and
     * any failure all give false.
     */
    public static boolean declaredMethod(Object object, String name) {
        return Boolean.TRUE.equals(invoke(object, name, new Class<?>[0]));
    }

    private static Object invoke(Object object, String name, Class<?>[] types, Object... args) {
        if (object == null) {
            Log.e(TAG, name + ": no object");
            return null;
        }
        try {
            // The types array must match the declared parameter types exactly; for example, a
            // method taking Object is not matched by a String list.
            Method method = object.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(object, args);
        } catch (Exception e) {
            Log.e(TAG, name + ": " + e);
            return null;
        }
    }
}
