/*
 * A single callback, which BTProtocol hands to the link's barcode resume.
 */
package co.kr.veldazo.sled;

/** Told when a barcode session resumed, with its result. */
public interface BCResumeListener {
    void onCompleted(int result);
}
