/*
 * One callback per permission outcome; granted is false when the user refused access.
 */
package co.kr.veldazo.sled;

/** Told whether the user granted USB access to the sled. */
public interface USBPermissionListener {
    void onUSBPermissionResult(boolean granted);
}
