/*
 * Immutable text holder; its constructor is package-private, so only the epc_convert package makes
 * instances.
 */
package co.kr.veldazo.sled.epc_convert;

/** An EPC decoded to its identity, as text. */
public class EPCData {
    private final String decodeData;

    EPCData(String decodeData) {
        this.decodeData = decodeData;
    }

    public String getDecodeData() {
        return decodeData;
    }
}
