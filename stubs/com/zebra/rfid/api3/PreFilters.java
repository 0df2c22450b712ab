package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.PreFilters (served by no registry):
 * the pre-filters a reader applies before it inventories. With filters set, only tags whose
 * memory matches a filter's pattern are inventoried.
 */
public class PreFilters
{
    final List<PreFilter> filters = new ArrayList<>();

    public void add(PreFilter filter)
    {
        synchronized (filters)
        {
            filters.add(filter);
        }
    }

    public void deleteAll()
    {
        synchronized (filters)
        {
            filters.clear();
        }
    }

    /** True when no filter is set or the EPC matches one of the filters. */
    boolean passes(String epc)
    {
        synchronized (filters)
        {
            if (filters.isEmpty()) return true;
            for (PreFilter filter : filters)
            {
                if (filter.matches(epc)) return true;
            }
            return false;
        }
    }

    public class PreFilter
    {
        public final StateAwareActionParams StateAwareAction = new StateAwareActionParams();
        private int antennaID;
        private int filterIndex;
        private String tagPattern = "";
        private int tagPatternBitCount;
        private int bitOffset;
        private MEMORY_BANK memoryBank;
        private FILTER_ACTION filterAction;

        public void setAntennaID(int antennaID)
        {
            this.antennaID = antennaID;
        }

        public void setFilterIndex(int filterIndex)
        {
            this.filterIndex = filterIndex;
        }

        public void setTagPattern(String tagPattern)
        {
            this.tagPattern = tagPattern;
        }

        public void setTagPatternBitCount(int tagPatternBitCount)
        {
            this.tagPatternBitCount = tagPatternBitCount;
        }

        public void setBitOffset(int bitOffset)
        {
            this.bitOffset = bitOffset;
        }

        public void setMemoryBank(MEMORY_BANK memoryBank)
        {
            this.memoryBank = memoryBank;
        }

        public void setFilterAction(FILTER_ACTION filterAction)
        {
            this.filterAction = filterAction;
        }

        /**
         * The EPC bank holds the CRC and PC words (32 bits) before the EPC, so a bit offset of 32
         * is the EPC's first hex character; each hex character is 4 bits.
         */
        boolean matches(String epc)
        {
            if (memoryBank != MEMORY_BANK.MEMORY_BANK_EPC) return false;
            int start = (bitOffset - 32) / 4;
            int length = tagPatternBitCount / 4;
            if (start < 0 || length > tagPattern.length() || start + length > epc.length()) return false;
            return epc.regionMatches(true, start, tagPattern, 0, length);
        }
    }

    public static class StateAwareActionParams
    {
        private TARGET target;
        private STATE_AWARE_ACTION action;

        public void setTarget(TARGET target)
        {
            this.target = target;
        }

        public void setStateAwareAction(STATE_AWARE_ACTION action)
        {
            this.action = action;
        }
    }
}
