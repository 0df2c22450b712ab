/*
 * Extracts a six-byte address from an NDEF message by reading the first record's payload and
 * formatting it with ByteUtils.toHexStringGetMac; the result is an empty string when the message
 * is null, has no records, or the payload is too short.
 */
package com.obrovik.usdk.util;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.util.Log;

import com.obrovik.usdk.io.packet.ByteUtils;

public class NFCUtils {
    private static String TAG = NFCUtils.class.getSimpleName();

    public static String getBleMac(NdefMessage ndefMessage) {
        String macString = "";

        if (ndefMessage == null) {
            Log.e(TAG, "onNewIntent:  ndefMessage == null ");
            return macString;
        }
        NdefRecord[] ndefRecords = ndefMessage.getRecords();

        if (ndefRecords == null || ndefRecords.length == 0) {
            Log.e(TAG, "onNewIntent:  ndefRecords == null || ndefRecords.length == 0 ");
            return macString;
        }
        byte[] payload = ndefRecords[0].getPayload();

        String payloadHex = ByteUtils.toHexStringGetMac(payload);

        Log.i(TAG, "onNewIntent: payloadHex : " + payloadHex);

        // Needs at least 66 bytes; the bytes at offsets 59 to 64 are taken in reverse, so
        // payload[64] becomes the first byte of the address.
        if (payload != null && payload.length > 65) {
            byte[] macByte = new byte[]{
                    payload[64],
                    payload[63],
                    payload[62],
                    payload[61],
                    payload[60],
                    payload[59]
            };
            macString = ByteUtils.toHexStringGetMac(macByte);
        }

        return macString;
    }
}
