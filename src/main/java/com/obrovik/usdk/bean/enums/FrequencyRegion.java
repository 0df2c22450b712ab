/*
 * Describes each frequency region as a constant holding its code, name, channel count, index
 * bounds, spacing, start frequency and step, and derives channel frequencies as start + N × step.
 * calculateChannelFreq alone checks N against the current bounds, and getAllChannelFreqs,
 * getFrequencyRange, getFullConfigInfo and toString build on it, so they share that check.
 * fromRegion and fromRegionCodeHexString map a numeric or hex code back to a constant, or to null
 * when none matches.
 */
package com.obrovik.usdk.bean.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * 频率区域枚举
 * 定义不同区域的工作频率和频道配置
 *
 * 频率计算公式: frequency = 起始频率 + N * 频道步进,  N 表示频率索引
 */
public enum FrequencyRegion {
    /**
     * 区域代码、名称、频道数量、最小索引、最大索引、频道间隔(kHz)、起始频率(MHz)、步进大小(MHz)
     */
    UKRAINE          (6, "Ukraine",    7,  0, 6,   100,  868.000, 0.1),
    /**
     * Codes do not follow declaration order (CHINESE2 has code 1, US3 has 12), so lookups match
     * the region field, not the ordinal.
     */
    CHINESE1         (8, "Chinese1",  20,  0, 19,  250,  840.125, 0.25),
    EU               (9, "EU",         4,  0, 3,   600,  865.7,   0.6),
    CHINESE2         (1, "Chinese2",  20,  0, 19,  250,  920.125, 0.25),
    US               (2, "US",        50,  0, 49,  500,  902.75,  0.5),
    KOREAN           (3, "Korean",     6,  0, 5,   600,  917.3,   0.6),
    PERU             (7, "Peru",      12,  0, 11,  900,  916.2,   0.9),
    US3              (12, "US3",       53,  0, 52,  500,  902.0,   0.5),
    Taiwan           (10, "Taiwan",   12,  0, 11,  500,  922.25,  0.5);

    /** 区域代码 */
    private final int region;
    /** 区域名称 */
    private final String regionName;
    /** 频道数量 */
    private final int channelCount;
    /** 最小频道索引 */
    private int minChannelIndex;
    /** 最大频道索引 */
    private int maxChannelIndex;
    /** 频道间隔（kHz） */
    private final int channelSpacingKHz;
    /** 起始频率（MHz） */
    private final double startFreqMHz;
    /** 频率步进（MHz） */
    private final double stepSizeMHz;

    /**
     * 构造函数
     * @param region 区域码值
     * @param regionName 区域名称
     * @param channelCount 频道数量
     * @param minChannelIndex 最小频道索引
     * @param maxChannelIndex 最大频道索引
     * @param channelSpacingKHz 频道间隔（kHz）
     * @param startFreqMHz 起始频率（MHz）
     * @param stepSizeMHz 步进大小（MHz）
     */
    FrequencyRegion(int region, String regionName, int channelCount, int minChannelIndex,
                    int maxChannelIndex, int channelSpacingKHz, double startFreqMHz, double stepSizeMHz) {
        this.region = region;
        this.regionName = regionName;
        this.channelCount = channelCount;
        this.minChannelIndex = minChannelIndex;
        this.maxChannelIndex = maxChannelIndex;
        this.channelSpacingKHz = channelSpacingKHz;
        this.startFreqMHz = startFreqMHz;
        this.stepSizeMHz = stepSizeMHz;
    }


    public int getRegion() { return region; }

    /**
     * 获取区域代码的十六进制字符串表示（大写）
     * @return 十六进制字符串
     */
    public String getRegionCodeHexString() {
        // Base 16 with no 0x prefix or padding, e.g. US3 with code 12 gives "C" and Taiwan with 10
        // gives "A"; fromRegionCodeHexString reverses it.
        return Integer.toHexString(region).toUpperCase();
    }

    public String getRegionName() { return regionName; }
    public int getChannelCount() { return channelCount; }
    public int getMinChannelIndex() { return minChannelIndex; }
    public int getMaxChannelIndex() { return maxChannelIndex; }
    public int getChannelSpacingKHz() { return channelSpacingKHz; }
    public double getStartFreqMHz() { return startFreqMHz; }
    public double getStepSizeMHz() { return stepSizeMHz; }
    /**
     * Only the index bounds can change after construction; each constant is one shared instance,
     * so a new bound is seen by every caller.
     */
    public void setMinChannelIndex(int minIndex) { this.minChannelIndex = minIndex; }
    public void setMaxChannelIndex(int maxIndex) { this.maxChannelIndex = maxIndex; }

    /**
     * 获取频道索引范围字符串表示
     * @return 格式化的索引范围字符串
     */
    public String getChannelIndexRange() { return minChannelIndex + "-" + maxChannelIndex; }

    /**
     * 计算指定频道索引的频率值
     * @param channelIndex 频道索引，N（从0开始）
     * @return 对应的频率值（MHz）
     * @throws IllegalArgumentException 如果索引超出范围
     */
    public double calculateChannelFreq(int channelIndex) {
        // Bounds are inclusive and use the current min and max, not channelCount; for US, index 49
        // passes and 50 throws.
        if (channelIndex < minChannelIndex || channelIndex > maxChannelIndex) {
            String s = String.format("Channel index out of range. Valid range for %s: %d to %d",
                    regionName, minChannelIndex, maxChannelIndex);
            throw new IllegalArgumentException(s);
        }
        // Worked example: US index 2 gives 902.75 + 2 × 0.5 = 903.75 MHz. The result is a double,
        // so with a step such as 0.1 its last digits may differ from the decimal value.
        return startFreqMHz + channelIndex * stepSizeMHz;
    }

    /**
     * 获取所有频道的频率列表
     * @return 频率值列表（MHz）
     */
    public List<Double> getAllChannelFreqs() {
        // channelCount only sizes the list; the loop runs from min to max inclusive, giving max −
        // min + 1 entries, or none when min exceeds max.
        List<Double> freqs = new ArrayList<>(channelCount);
        for (int i = minChannelIndex; i <= maxChannelIndex; i++) {
            freqs.add(calculateChannelFreq(i));
        }
        return freqs;
    }

    /**
     * 获取频率范围描述
     * @return 格式化的频率范围字符串（MHz）
     */
    public String getFrequencyRange() {
        // The end comes from the checked calculation at max, so this throws when max is below min;
        // the start is startFreqMHz itself. e.g. EU gives 865.700-867.500 MHz (865.7 + 3 × 0.6).
        double endFreq = calculateChannelFreq(maxChannelIndex);
        return String.format("%.3f-%.3f MHz", startFreqMHz, endFreq);
    }


    /**
     * 根据区域代码获取对应的枚举实例
     * @param code 区域代码
     * @return 对应的FrequencyRegion实例，未找到则返回null
     */
    public static FrequencyRegion fromRegion(int code) {
        for (FrequencyRegion region : values()) {
            if (region.region == code) {
                return region;
            }
        }
        return null;
    }

    /**
     * 根据区域code的十六进制字符串获取对应的枚举实例
     * @param hexString 十六进制字符串（区域code十六进制）
     * @return 对应的FrequencyRegion实例
     */
    public static FrequencyRegion fromRegionCodeHexString(String hexString) {
        try {
            // Radix 16 accepts lower-case digits and a leading sign, so "c" and "C" both find US3;
            // a null or non-hex string throws NumberFormatException and the method returns null.
            int hexValue = Integer.parseInt(hexString, 16);
            return fromRegion(hexValue);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 获取完整的频段配置信息（詳細配置情報）
     * @return 包含完整配置信息的字符串
     */
    public String getFullConfigInfo() {
        return String.format(
                "Region: %s [0x%s]\n" +
                        "Channel Count: %d\n" +
                        "Channel Range: %s\n" +
                        "Spacing: %d kHz\n" +
                        "Formula: %.3f + N * %.3f (MHz)\n" +
                        "Frequency Range: %s",
                regionName, getRegionCodeHexString(),
                channelCount, getChannelIndexRange(),
                channelSpacingKHz,
                startFreqMHz, stepSizeMHz,
                getFrequencyRange()
        );
    }

    @Override
    public String toString() {
        // e.g. US renders as "US [0x2] - 50 channels (0-49) - 902.750-927.250 MHz"; it calls
        // getFrequencyRange, so it throws on the same bad bounds.
        return String.format("%s [0x%s] - %d channels (%s) - %s",
                regionName, getRegionCodeHexString(), channelCount,
                getChannelIndexRange(), getFrequencyRange());
    }
}
