/*
 * Collects at most eight select criteria, each with a memory bank, a hex mask, a start position, a
 * mask bit length and an action code. makeCriteria and makeCriteriaSilent check their arguments in
 * a fixed order and return the first error code that applies. On success they turn the start
 * position from hex digits into bits, add 16 for the EPC bank, and append a Criteria to the list
 * that getCriteria hands out. clone() copies the list but shares its Criteria objects.
 */
package co.kr.veldazo.sled;

import android.annotation.SuppressLint;

import java.util.ArrayList;

public class SelectionCriterias implements Cloneable {

    public final static int CRITERIA_MIN_COUNT = 1;
    public final static int CRITERIA_MAX_COUNT = 8;
    public final static int MASK_MAX_SIZE = 64;

    public static class SCMemType {
        public final static int EPC = 0x1;
        public final static int TID = 0x2;
        public final static int USER = 0x3;
    }

    public static class SCActionType {
        public final static short ASLINVA_DSLINVB = 0x0;
        public final static short ASLINVA_NOTHING = 0x1;
        public final static short NOTHING_DSLINVB = 0x2;
        public final static short NSLINVS_NOTHING = 0x3;
        public final static short DSLINVB_ASLINVA = 0x4;
        public final static short DSLINVB_NOTHING = 0x5;
        public final static short NOTHING_ASLINVA = 0x6;
        public final static short NOTHING_NSLINVS = 0x7;
    }

    public static class Result {
        public static final int SUCCESS = 0;
        public static final int CRITERIA_COUNT_ERROR = -1;
        public static final int MEMTYPE_ERROR = -2;
        public static final int ACTION_ERROR = -3;
        public static final int MASK_ERROR = -4;
        public static final int START_POS_ERROR = -5;
        public static final int MASK_LENGTH_BIT_ERROR = -6;
    }

    private ArrayList<Criteria> criteriaList;

    public SelectionCriterias() {
        criteriaList = new ArrayList<>();
    }

    /**
     * Inner class, so each instance keeps a reference to the SelectionCriterias that built it;
     * only the methods of this file create one.
     */
    public class Criteria {
        private int memType; /* 1 ~ 3 */   //SCMemType
        private String mask; /* hex string, at most 64 characters */
        private int startPos; /* bit pointer */
        private int maskLengthBit; /* bit length */
        private int action; /* 0 ~ 7 */   //SCActionType
        private int maskBitCount; /* bit count */

        protected Criteria(int RFMemType, String selectMask, int selectStartPosByte, int selectMaskLengthBit, int RFSelActionType) {
            memType = RFMemType;
            mask = selectMask;
            startPos = selectStartPosByte;
            maskLengthBit = selectMaskLengthBit;
            action = RFSelActionType;
            // Four bits per hex digit, so a mask of "3000" gives a count of 16.
            maskBitCount = selectMask.length() << 2;
        }

        public final int getSelectMemType() {
            return getMemType();
        }

        public final String getSelectMask() {
            return getMask();
        }

        /**
         * Undoes the conversion made in makeCriteria. Example: EPC with position 2 is stored as
         * 2*4+16 = 24, and here (24-16)/4 gives back 2.
         */
        public final short getSelectStartPosByte() {
            int pos = getStartPos();
            if (memType == SCMemType.EPC) {
                pos -= 16;
            }
            pos = pos / 4;

            return (short) pos;
        }

        public final int getSelectMaskLengthBit() {
            return getLengthBit();
        }

        public final int getSelectAction() {
            return getAction();
        }

        protected final int getMemType() { return memType; }
        protected final String getMask() { return mask; }
        protected final int getStartPos() { return startPos; }
        protected final int getAction() { return action; }
        protected short getMaskBitCount() { return (short) maskBitCount; }
        protected short getLengthBit() { return (short) maskLengthBit; }
    } //Criteria

    /**
     * Returns the internal list itself, so changes made through it show up in this object.
     */
    public ArrayList<Criteria> getCriteria() {
        return criteriaList;
    }

    @SuppressLint("LongLogTag")
    public int makeCriteria(int memtype, String mask, int startpos, int maskLenBit, int action) {

        // A full list of eight fails with the count error before any other argument is checked.
        if ((criteriaList == null) || (criteriaList.size() >= CRITERIA_MAX_COUNT))
            return SelectionCriterias.Result.CRITERIA_COUNT_ERROR;
        if ((memtype > SCMemType.USER) || (memtype < SCMemType.EPC))    //memteyp is 1~3
            return SelectionCriterias.Result.MEMTYPE_ERROR;
        if (action < 0 || action > 0x7)         //action is 0~7
            return SelectionCriterias.Result.ACTION_ERROR;
        // The mask may hold at most 64 characters and must have an even length, so "ABC" fails
        // while "ABCD" passes.
        if (mask == null) {
            return SelectionCriterias.Result.MASK_ERROR;
        } else if (mask.length() > MASK_MAX_SIZE) {
            return SelectionCriterias.Result.MASK_ERROR;
        } else if (mask.length() % 2 != 0) {
            return SelectionCriterias.Result.MASK_ERROR;
        }

        // The start position counts hex digits, and the mask must fit within 64 digits: with an
        // 8-digit mask, positions 0 to 56 pass.
        if ((startpos < 0) || (startpos > (MASK_MAX_SIZE - mask.length())))
            return SelectionCriterias.Result.START_POS_ERROR;
        // The bit length may not pass the mask's own width: a 4-digit mask allows 0 to 16 bits.
        if (maskLenBit < 0 || maskLenBit > (mask.length() * 4))
            return SelectionCriterias.Result.MASK_LENGTH_BIT_ERROR;

        startpos *= 4;  //convert hex digit position to bit position

        // skip the first word of the EPC bank
        if (memtype == SCMemType.EPC)
            startpos += 16;

        Logger.log(3,true,"SelectionCriterias", "SelectionCriterias::scMemType= " + memtype + " ,mask= " + mask + " ,mask len = " + mask.length() + " ,selectStartPos= " + startpos + " ,selectMaskLengthBit= " + maskLenBit + " ,scActionType= " + action);

        criteriaList.add(new Criteria(memtype, mask, startpos, maskLenBit, action));

        return SelectionCriterias.Result.SUCCESS;
    }

    /**
     * Applies the same checks as makeCriteria except the even-length mask check, and writes no
     * log, so an odd-length mask such as "ABC" is accepted here.
     */
    int makeCriteriaSilent(int memtype, String mask, int startpos, int maskLenBit, int action) {

        if ((criteriaList == null) || (criteriaList.size() >= CRITERIA_MAX_COUNT))
            return SelectionCriterias.Result.CRITERIA_COUNT_ERROR;
        if ((memtype > SCMemType.USER) || (memtype < SCMemType.EPC))    //memteyp is 1~3
            return SelectionCriterias.Result.MEMTYPE_ERROR;
        if (action < 0 || action > 0x7)         //action is 0~7
            return SelectionCriterias.Result.ACTION_ERROR;
        if (mask == null) {
            return SelectionCriterias.Result.MASK_ERROR;
        } else if (mask.length() > MASK_MAX_SIZE) {
            return SelectionCriterias.Result.MASK_ERROR;
        }

        if ((startpos < 0) || (startpos > (MASK_MAX_SIZE - mask.length())))
            return SelectionCriterias.Result.START_POS_ERROR;
        if (maskLenBit < 0 || maskLenBit > (mask.length() * 4))
            return SelectionCriterias.Result.MASK_LENGTH_BIT_ERROR;

        startpos *= 4;  //convert hex digit position to bit position

        // skip the first word of the EPC bank
        if (memtype == SCMemType.EPC)
            startpos += 16;

        criteriaList.add(new Criteria(memtype, mask, startpos, maskLenBit, action));
        return SelectionCriterias.Result.SUCCESS;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        SelectionCriterias selectionCriterias = (SelectionCriterias) super.clone();
        // The clone gets its own list, so adding to one object does not change the other, but both
        // lists point at the same Criteria instances.
        selectionCriterias.criteriaList = new ArrayList<>(criteriaList);

        return selectionCriterias;
    }
}
