/*
 * Callback that implementers supply to receive trigger action codes.
 */
package co.kr.veldazo.sled;

/** Receives the sled's trigger actions (1 single press, 2 double press). */
public interface ITriggerAction {
    void onTriggerAction(int action);
}
