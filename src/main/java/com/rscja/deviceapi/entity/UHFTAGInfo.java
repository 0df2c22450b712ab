/*
 * Holds the data reported for one UHF tag read: EPC, TID and user memory both as strings and as
 * byte arrays, plus signal, antenna, phase, frequency, timing and report-position values, each set
 * and read through plain accessors. Values without a dedicated field go into a string map that is
 * created on first write. Two nested types carry optional chip details and M775 authentication
 * details. clone gives a copy with its own ChipInfo and its own extra-data map, while the byte
 * arrays and the authentication object stay shared with the original.
 */
package com.rscja.deviceapi.entity;

import java.util.HashMap;

/**
 * 标签EPC信息
 */
public class UHFTAGInfo implements Cloneable {
    /**
     * 读取无效的标签
     * 当从extra获取此key的value时返回“false”，说明为有效标签，否则为无效标签。
     */
    public final static String EXTRADATA_INVALID_TAG = "invalidTag";

    /**
     * Every string field starts as null and stays null until its setter runs. No getter derives
     * one form from another, so epc and epcBytes, for example, are set independently of each
     * other.
     */
    private String epc, rssi, pc, ant, tid, reserved, user, ip;

    /**
     * 标签所在的天线端口非接收链路通道编号
     */
    private int phase;

    /**
     * The arrays are stored and returned by reference. A caller that changes an array it passed
     * in, or one it got back, changes this tag's data too.
     */
    private byte[] epcBytes, tidBytes, userBytes;
    /**
     * 当前EPC在报告中的序号
     */
    private int index = -1, count,remain=-1;
    /**
     * timestamp and frequencyPoint stay 0 until their setters run, because no code here derives
     * them.
     */
    private long timestamp;
    private float frequencyPoint;
    /**
     * Unlike EXTRADATA_INVALID_TAG, this constant is declared per instance rather than static, so
     * it is reached through an object and not through the class.
     */
    public final String EXTRADATA_EPCAREA = "epcArea";
    /**
     * Stays null until setExtraData first runs, so a tag with no extras allocates no map;
     * getExtraData treats the null map as empty.
     */
    private HashMap<String, String> extraData = null;// 额外数据
    private ChipInfo chipInfo;// 芯片信息
    private M775AuthenticationInfo m775AuthenticationInfo;

    public UHFTAGInfo() {
        // Sets the report-position fields to -1 and the read count to 1. Every other field keeps
        // its Java default: null, 0 or 0.0f.
        index = -1;
        remain=-1;
        index = -1;
        count = 1;
    }

    /**
     * 获取 EPC 区域的首个字为 ntag 20x的芯片信息，若为其它芯片则为null
     */
    public ChipInfo getChipInfo() {
        return this.chipInfo;
    }

    /**
     * 当前EPC在报告中的序号
     */
    public int getIndex() {
        return index;
    }

    /**
     * 当前RO在报告中的标签数目
     */
    public int getRemain() {
        return remain;
    }

    /**
     * 自从 1970-01-01 以来经过的毫秒数
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * 获取额外数据
     *
     * @param key 键
     * @return 值
     */
    public String getExtraData(String key) {
        // A missing map and a missing key both give null. Callers cannot tell either case apart
        // from a key whose stored value is null.
        if (extraData == null)
            return null;
        return extraData.get(key);
    }

    /**
     * 设置额外数据
     *
     * @param key   键
     * @param value 值
     */
    public void setExtraData(String key, String value) {
        // Creates the map on the first write. A repeated key replaces its earlier value, and
        // HashMap also accepts a null key or value.
        if (extraData == null)
            extraData = new HashMap<String, String>();
        extraData.put(key, value);
    }

    /**
     * 获取EPC值(optional)
     */
    public String getEPC() {
        return this.epc;
    }

    /**
     * 获取EPC值 byte类型(optional)
     */
    public byte[] getEpcBytes() {
        return this.epcBytes;
    }

    /**
     * 获取RSSI信号强度(optional)
     */
    public String getRssi() {
        return this.rssi;
    }

    /**
     * 获取PC值(optional)
     */
    public String getPc() {
        return this.pc;
    }

    /**
     * 获取保留值(optional)
     */
    public String getReserved() {
        return this.reserved;
    }

    /**
     * 获取天线端口号(optional) 1-n n，是设备所拥有的天线数量
     */
    public String getAnt() {
        return this.ant;
    }

    /**
     * 获取非接收链路标签的天线端口编号
     *
     * @return 1; 2; 3; 4; 0 // 0表示无电平切换 1 高相位电平 2 低相位电平 3 低高相位电平 4 高低相位电平
     */
    public int getPhase() {
        return this.phase;
    }

    /**
     * 获取TID值(optional)
     */
    public String getTid() {
        return this.tid;
    }

    /**
     * 获取TID值 byte类型(optional)
     */
    public byte[] getTidBytes() {
        return this.tidBytes;
    }

    /**
     * 获取用户信息(optional)
     */
    public String getUser() {
        return this.user;
    }

    /**
     * 获取用户信息byte类型(optional)
     */
    public byte[] getUserBytes() {
        return this.userBytes;
    }

    /**
     * 获取ip值
     * 当用wifi模块读时返回的读写器的ip地址
     */
    public String getIp() {
        return this.ip;
    }

    /**
     * 获取此标签读取的标签数据的次数。 <br>
     */
    public int getCount() {
        return this.count;
    }

    /**
     * 获取频点
     */
    public float getFrequencyPoint() {
        return this.frequencyPoint;
    }

    /**
     * 获取M775认证信息
     *
     * @return M775认证信息
     */
    public M775AuthenticationInfo getM775AuthenticationInfo() {
        return m775AuthenticationInfo;
    }

    public void setM775AuthenticationInfo(M775AuthenticationInfo m775AuthenticationInfo) {
        this.m775AuthenticationInfo = m775AuthenticationInfo;
    }

    public void setFrequencyPoint(float frequencyPoint) {
        this.frequencyPoint = frequencyPoint;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEPC(String epc) {
        this.epc = epc;
    }

    public void setEpcBytes(byte[] epcBytes) {
        this.epcBytes = epcBytes;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    public void setAnt(String ant) {
        this.ant = ant;
    }

    /**
     * 设置非接收链路标签的天线端口编号
     *
     * @param phase <B>1;</B> 2; 3;<br/>
     *              4; 0 // 0表示无电平切换<br/>
     *              1 高相位电平<br/>
     *              2 低相位电平<br/>
     *              3 低高相位电平<br/>
     *              4 高低相位电平<br/>
     */
    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTidBytes(byte[] tidbytes) {
        this.tidBytes = tidbytes;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserBytes(byte[] userBytes) {
        this.userBytes = userBytes;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTimestamp(long l) {
        this.timestamp = l;
    }

    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
    }

    /**
     * 设置ip值
     * 当用wifi模块读时返回的读写器的ip地址
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    @Override
    public UHFTAGInfo clone() {
        UHFTAGInfo uhftagInfo = null;
        try {
            // Object.clone copies every field as it is, so at this point both objects share the
            // nested objects, the arrays and the map. The next steps replace two of those shared
            // references.
            uhftagInfo = (UHFTAGInfo) super.clone();
            if (this.chipInfo != null) {
                // Gives the copy its own ChipInfo instance in place of the shared reference.
                uhftagInfo.chipInfo = this.chipInfo.clone();
            }

            if (extraData != null) {
                // HashMap.clone puts the entries into a new map, so setExtraData on the copy does
                // not change the original. The String keys and values are shared, but they cannot
                // change because String is immutable. epcBytes, tidBytes, userBytes and
                // m775AuthenticationInfo are not replaced, so they remain shared.
                uhftagInfo.extraData = (HashMap<String, String>) extraData.clone();
            }
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here. This branch only
            // prints the stack trace and leaves uhftagInfo null.
            e.printStackTrace();
        }
        return uhftagInfo;
    }

    /**
     * 获取 EPC 区域的首个字为 ntag 20x的芯片信息
     */
    public static class ChipInfo implements Cloneable {
        /**
         * 芯片类型 如：ntag 20x
         */
        private String chipType;
        /**
         * 芯片厂商
         */
        private String factory;

        /**
         * ChipInfo has no setters. Its two private fields are filled only by Builder, which can
         * reach them directly because both classes are nested in UHFTAGInfo.
         */
        public String getChipType() {
            return chipType;
        }

        public String getFactory() {
            return factory;
        }

        @Override
        public ChipInfo clone() {
            ChipInfo uhftagInfo = null;
            try {
                // A shallow copy fully separates the two objects here, because both fields are
                // immutable Strings.
                uhftagInfo = (ChipInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return uhftagInfo;
        }

        /**
         * Creates one ChipInfo up front and fills it through setters that return the builder, so
         * calls can be chained.
         */
        public static class Builder {
            private ChipInfo chipInfo;

            public Builder() {
                this.chipInfo = new ChipInfo();
            }

            public ChipInfo build() {
                // Returns the builder's own instance rather than a copy. Setters called after
                // build still change the object already handed out, and repeated build calls
                // return that same object.
                return this.chipInfo;
            }

            /**
             * 芯片类型 如：ntag 20x
             */
            public Builder setChipType(String chipType) {
                this.chipInfo.chipType = chipType;
                return this;
            }

            public Builder setFactory(String factory) {
                this.chipInfo.factory = factory;
                return this;
            }
        }

    }

    /**
     * 返回M775读写器以认证的信息
     */
    public static class M775AuthenticationInfo implements Cloneable {
        /**
         * 认证后返回的数据
         */
        private String messageHex;
        /**
         * M775读写器返回的数据（认证分散因子+选项值)，
         * hex 转 byte
         */
        private String responseHex;
        /**
         * M775读写器简短TID认证密钥版本号。
         * hex 转 byte
         * TID内容：0xE8XX： XX是密钥版本号
         */
        private String shortenedTidHex;

        public String getMessageHex() {
            return messageHex;
        }

        public String getResponseHex() {
            return responseHex;
        }

        public String getShortenedTidHex() {
            return shortenedTidHex;
        }

        public void setMessageHex(String messageHex) {
            this.messageHex = messageHex;
        }

        public void setResponseHex(String responseHex) {
            this.responseHex = responseHex;
        }

        public void setShortenedTidHex(String shortenedTidHex) {
            this.shortenedTidHex = shortenedTidHex;
        }

        @Override
        public String toString() {
            // Fields are printed in the order response, shortened TID, message. A field that was
            // never set prints as null.
            return "M775AuthenticationInfo{" +
                    "responseHex='" + responseHex + '\'' +
                    ", shortenedTidHex='" + shortenedTidHex + '\'' +
                    ", messageHex='" + messageHex + '\'' +
                    '}';
        }

        @Override
        public M775AuthenticationInfo clone() {
            M775AuthenticationInfo uhftagInfo = null;
            try {
                // All three fields are Strings, so the shallow copy from super.clone shares no
                // mutable state with the original.
                uhftagInfo = (M775AuthenticationInfo) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return uhftagInfo;
        }
    }
}
