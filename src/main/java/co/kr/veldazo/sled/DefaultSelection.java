/*
 * Exposes one shared constant for select conditions given no mask.
 */
package co.kr.veldazo.sled;

/** The mask a select condition takes when none is given: empty, so every tag matches. */
class DefaultSelection {
    static final String value = "";
}
