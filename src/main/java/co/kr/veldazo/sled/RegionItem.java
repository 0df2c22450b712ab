/*
 * Holds one region's radio settings: region name and code, power limit, channel count, start
 * frequencies for two chip families, channel spacing and PLL text. clone() returns a
 * field-by-field copy. The static getRegionInfoItem reads one JSON object from an array and joins
 * ten of its values, hopping and channelIndex among them, into one comma-separated string.
 */
package co.kr.veldazo.sled;

import android.annotation.SuppressLint;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionItem implements Cloneable {

    public String mRegion;
    public int mRegionCode;
    public int mPowerLimit;
    public int mChannelCnt;
    public String mChannelR2000StartFreq;
    public String mChannelE710StartFreq;
    public int mChannelSpace;
    public String mChannelPLL;

    public RegionItem() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone() already copies every field; the assignments after it set the same values
        // again, so the String fields stay shared with the source.
        RegionItem cItem = (RegionItem) super.clone();

        cItem.mRegion = mRegion;
        cItem.mRegionCode = mRegionCode;
        cItem.mPowerLimit = mPowerLimit;
        cItem.mChannelCnt = mChannelCnt;
        cItem.mChannelR2000StartFreq = mChannelR2000StartFreq;
        cItem.mChannelE710StartFreq = mChannelE710StartFreq;
        cItem.mChannelSpace = mChannelSpace;
        cItem.mChannelPLL = mChannelPLL;

        return cItem;
    }

    @SuppressLint("LongLogTag")
    public static String getRegionInfoItem(JSONArray array, int ndx) {
        // A null or empty array returns null before any lookup.
        if (array == null || array.length() <= 0)
            return null;

        try {
            JSONObject jObject = (JSONObject) array.get(ndx);

            // The join order differs from the field order: the start frequencies come before
            // channelSpace and channelCnt, and hopping and channelIndex have no matching field.
            String channelIndex = jObject.getString("region") + ","
                    + jObject.getString("regionCode") + ","
                    + jObject.getString("powerLimit") + ","
                    + jObject.getString("R2000channelStartFreq") + ","
                    + jObject.getString("E710channelStartFreq") + ","
                    + jObject.getString("channelSpace") + ","
                    + jObject.getString("channelCnt") + ","
                    + jObject.getString("channelPLL") + ","
                    + jObject.getString("hopping") + ","
                    + jObject.getString("channelIndex");

            return channelIndex;

        } catch (Exception e) {
            // An out-of-range index, a missing key or a non-object element ends here, and the
            // method returns null.
            e.printStackTrace();
        }
        return null;
    }
}
