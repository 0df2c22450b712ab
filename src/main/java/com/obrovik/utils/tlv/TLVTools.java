/*
 * Parses in a single pass by hex-digit offsets. TLV_Find parses the whole text again on each call
 * and scans the result.
 */
package com.obrovik.utils.tlv;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads TLV lists from hex: each entry is a 1-byte tag, a 2-byte length (high byte first) and
 * that many value bytes. A truncated entry ends the list.
 */
public class TLVTools {
    public List<TLV> unpack(String hex) {
        List<TLV> list = new ArrayList<>();
        int index = 0;
        // Six digits make one header: two for the tag and four for the length.
        while (index + 6 <= hex.length()) {
            TLV tlv = new TLV();
            tlv.tag = hex.substring(index, index + 2);
            // Non-hex length digits throw NumberFormatException to the caller.
            tlv.length = Integer.parseInt(hex.substring(index + 2, index + 6), 16);
            // For example, tag 01 with length 0002 at index 0 gives end 0 + 6 + 4 = 10, so the
            // value is digits 6 to 9.
            int end = index + 6 + tlv.length * 2;
            if (end > hex.length()) {
                break;
            }
            tlv.value = hex.substring(index + 6, end);
            list.add(tlv);
            index = end;
        }
        return list;
    }

    /**
     * The value of the first entry with this tag (either case), or null.
     */
    public String TLV_Find(String tag, String hex) {
        for (TLV tlv : unpack(hex)) {
            if (tlv.tag.equalsIgnoreCase(tag)) {
                return tlv.value;
            }
        }
        return null;
    }
}
