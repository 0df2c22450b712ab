/*
 * Country-code lookups are built lazily from CountryCode into a shared map, filled once under the
 * class lock. GetRegionInformation turns a country into JSON, and readLine parses that JSON back
 * into a RegionInfo. getfb goes from a band to its channel indexes and their frequencies through
 * FrequencyRegion.
 */
package com.obrovik.usdk.rfid.util;

import com.obrovik.usdk.bean.FBInfo;
import com.obrovik.usdk.bean.RegionInfo;
import com.obrovik.usdk.bean.enums.CountryCode;
import com.obrovik.usdk.bean.enums.FrequencyRegion;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Frequency band helpers: the country to band table, a country's region description as JSON,
 * and a band's channel range from FrequencyRegion.
 */
public class FBCalculationUtils {
    /**
     * Highest output power of a region description; the SDK's own power limit.
     */
    private static final int MAX_POWER_DBM = 33;
    /**
     * A shared static map filled only by initHashMap. GetFrequencyBand returns this same mutable
     * instance, so a put or remove by a caller changes later lookups.
     */
    private static final Map<String, Integer> frequencyBand = new HashMap<>();

    public static synchronized void initHashMap() {
        // The emptiness check makes repeat calls do nothing. If two CountryCode entries share a
        // code, the later band wins.
        if (frequencyBand.isEmpty()) {
            for (CountryCode code : CountryCode.values()) {
                frequencyBand.put(code.getCode(), code.getBand());
            }
        }
    }

    /**
     * Every lookup calls initHashMap first, so no separate setup call is needed.
     */
    public static Map<String, Integer> GetFrequencyBand() {
        initHashMap();
        return frequencyBand;
    }

    /**
     * {"region_enum":band,"max_power_dbm":power} for a known country, null otherwise.
     */
    public static String GetRegionInformation(String cnty) {
        Integer band = GetFrequencyBand().get(cnty);
        if (band == null) {
            return null;
        }
        // The JSON is built by concatenation; for example, band 2 gives
        // {"region_enum":2,"max_power_dbm":33}, which readLine parses back.
        return "{\"region_enum\":" + band + ",\"max_power_dbm\":" + MAX_POWER_DBM + "}";
    }

    /**
     * Null when the text is not such a JSON object.
     */
    public static RegionInfo readLine(String json) {
        try {
            JSONObject object = new JSONObject(json);
            RegionInfo regionInfo = new RegionInfo();
            // getInt throws on a missing key or a non-numeric value, and the catch turns that into
            // null, as it does for malformed text.
            regionInfo.region_enum = object.getInt("region_enum");
            regionInfo.max_power_dbm = object.getInt("max_power_dbm");
            return regionInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null for a band FrequencyRegion does not know.
     */
    public static FBInfo getfb(int band) {
        FrequencyRegion region = FrequencyRegion.fromRegion(band);
        if (region == null) {
            return null;
        }
        FBInfo fbInfo = new FBInfo();
        fbInfo.minfre = region.getMinChannelIndex();
        fbInfo.maxfre = region.getMaxChannelIndex();
        // The frequencies are computed from the index bounds, so minFreq and maxFreq are those of
        // the first and last channel.
        fbInfo.minFreq = region.calculateChannelFreq(fbInfo.minfre);
        fbInfo.maxFreq = region.calculateChannelFreq(fbInfo.maxfre);
        return fbInfo;
    }

    public static double formatDouble2(double value) {
        // Rounds half up to two decimals through Math.round; for example, 1.234 becomes 123.4,
        // then 123, then 1.23.
        return Math.round(value * 100) / 100.0;
    }
}
