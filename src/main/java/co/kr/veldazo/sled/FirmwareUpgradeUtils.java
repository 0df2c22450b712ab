/*
 * Sends firmware images to a device over a BaseProtocol as a begin call, a block transfer and an
 * end call. Begin calls send either a version-dependent command or 0x00 0x20 followed by a
 * byte-sum of the image, and end calls send either a version-dependent command or 0x00 0x22.
 * Transfers cut the image into 44-byte blocks and send them one by one with sendMediumCommand,
 * either behind a 20-byte header with a flash address and CRC or behind the two bytes 0x00 0x21.
 * Images come from a file path, a content Uri, or a start/length slice of either read by
 * readPackageBytesFromFile or readPackageBytesFromUri. The only shared state is the protocol set
 * in the constructor, and nothing is kept between calls, so the order of begin, transfer and end
 * rests with the caller; progress goes to protocol.dispatchToHandler as a Message with what = 3
 * and a percentage in arg1.
 */
package co.kr.veldazo.sled;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class FirmwareUpgradeUtils {
    /**
     * Table read by updateCrc at an index from 0 to 255 derived from each input byte; each entry
     * is masked to its low 32 bits when used.
     */
    private long[] crcTable = {};
    /**
     * Transport for every command. It stays null when the constructor gets null, which makes
     * checkInterface fail, and each public method that reaches that check then returns false
     * without sending.
     */
    private BaseProtocol protocol;
    private final static String TAG = FirmwareUpgradeUtils.class.getSimpleName();

    /**
     * Keeps the given protocol; a null argument is only logged, leaving the field null.
     */
    public FirmwareUpgradeUtils(BaseProtocol interf){
        DebugLog.log(Log.DEBUG, false, TAG, "FWUpgradeUtils");

        if(interf == null){
            DebugLog.log(0, true, TAG, "protocol is null");
        }
        else {
            protocol = interf;
        }
    }

    /**
     * Runs a table-driven 32-bit CRC over len bytes of buf from pos, continuing from crc, and
     * returns the new value in the low 32 bits. Two calls on two ranges give the same result as
     * one call over the ranges joined, which is how the header packets leave out the bytes that
     * hold the CRC.
     */
    private long updateCrc(long crc, final byte [] buf, int pos, long len){
        DebugLog.log(Log.DEBUG, false, TAG, "");
        long k;

        k = (crc & 0xFFFFFFFFL);
        while (len-- > 0){
            // Most significant byte first: the top byte of k XORed with the next data byte picks
            // the table entry, which is XORed with k shifted left one byte. The & 0xFF drops the
            // sign extension of the Java byte, so a data byte 0x80 adds 0x80 to the index, not a
            // negative value.
            k = (crcTable[(int)(((k >> 24 & 0xFFFFFFFFL) ^ buf[pos++]) & 0xFF)] & 0xFFFFFFFFL) ^ ((k << 8) & 0xFFFFFFFFL);
            k = k & 0xFFFFFFFFL;
        }

        return k;
    }

    /**
     * True only when the constructor was given a protocol.
     */
    private boolean checkInterface(){
        DebugLog.log(Log.DEBUG, false, TAG, "checkInterface");

        if (protocol == null){
            return false;
        }

        return true;
    }

    /**
     * Starts a 20-byte-header transfer. Version 2 sends 0x00 0x20 through sendPayload and returns
     * true without any result to check; version 1 writes an empty command and then sends an empty
     * short command, succeeding when that returns 0; any other version returns false.
     */
    public boolean beginUpgrade(){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFWBegin");

        if(!checkInterface()){
            return false;
        }

        // Both branches send the same bytes and differ only in the cast used to read
        // getProtocolVersion; a protocol that is not a SerProtocol is cast to BTProtocol.
        if (protocol != null && protocol instanceof SerProtocol) {
            switch (((SerProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x20 });
                    return true;
                case 1:
                    protocol.writeCommand(new byte[] {});
                    return protocol.sendShortCommand(new byte[] {}) == 0;
                default:
                    break;
            }
        } else {
            switch (((BTProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x20 });
                    return true;
                case 1:
                    protocol.writeCommand(new byte[] {});
                    return protocol.sendShortCommand(new byte[] {}) == 0;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Sends the whole file in the 20-byte-header format. It returns false on a missing file, a
     * read error, an empty file or the first packet for which sendMediumCommand returns nonzero;
     * true means every block was accepted.
     */
    public boolean upgradeFromFile(String strFileName){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFW");

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        int flashAddress = 0x00104000;
        int fileLength = 0;
        int remainLen = 0;

        // File.exists is checked inside the try, so a missing file returns false without raising
        // an exception.
        try {
            File uFile = new File(strFileName);
            if (!uFile.exists()){
                return false;
            }

            // The length is cast to int, so the whole file must fit in one byte array.
            fileLength = (int) uFile.length();

            FileBuffer = new byte[fileLength];

            InputStream fio = new FileInputStream(uFile);
            fio.read(FileBuffer);
            fio.close();
        }
        catch (Exception e){
            DebugLog.log	(0, true, TAG, "Exception = "+e.toString());
            return false;
        }

        // An empty file sends nothing and counts as failure.
        if (fileLength <= 0){
            return false;
        }

        // Payload bytes per packet; the last packet shrinks to what is left.
        int unLoadSize = 44;
        int sendPack = 0;
        int cnt = 0;
        byte[] sendBuf = new byte[] {};
        // Packet layout: bytes 0 to 19 are the header, payload starts at byte 20, and bytes 12 to
        // 15 hold the CRC of the rest.
        byte[] tempBuf = new byte[unLoadSize + 20];
        int CRCpos = 0;
        int DataPos = 20;
        System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);

        remainLen  = fileLength;
        // Packet count rounded up, used only for progress: 100 bytes give 100 / 44 = 2 plus one
        // for the 12-byte remainder, so 3 packets.
        sendPack = remainLen/unLoadSize;
        if (remainLen%unLoadSize > 0){
            sendPack++;
        }

        long crc;
        long k;

        // One Message object is filled in and dispatched for every report of this transfer.
        Message msg = new Message();
        msg.what = 3;

        while(remainLen > 0){
            // Final partial block: the 12 bytes left of a 100-byte file get their own 32-byte
            // buffer, so the last packet carries no padding.
            if (remainLen < unLoadSize){
                unLoadSize = remainLen;
                remainLen = 0;
                tempBuf = new byte[unLoadSize + 20];
                System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);
            } else{
                // Full blocks reuse tempBuf; every header byte that changes per block is rewritten
                // below, and the stale CRC in bytes 12 to 15 is left out of the new CRC.
                remainLen -= unLoadSize;
            }

            //code
            tempBuf[4] = (byte)(((unLoadSize+12)/4 & 0xFFFFFFFFL) & 0xFF );

            //flash address
            tempBuf[8] = (byte)(flashAddress & 0xFF);
            // Byte 4 holds (unLoadSize + 12) / 4, which is 14 for a full block and 5 for a 10-byte
            // block. Bytes 8 to 11 hold flashAddress lowest byte first, so 0x00104000 is written
            // as 00 40 10 00.
            tempBuf[9] = (byte)((flashAddress>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[10] = (byte)((flashAddress>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[11] = (byte)((flashAddress>>24) & 0xFFFFFFFFL & 0xFF);

            //data os  FW
            System.arraycopy(FileBuffer, cnt*44, tempBuf, 20, unLoadSize);

            //crc
            crc = 0L;
            // Each packet's CRC starts from zero, so every packet is checked on its own.
            k = crc & 0xFFFFFFFFL;
            // Two ranges skip the CRC field: bytes 0 to 11, then unLoadSize + 4 bytes from byte
            // 16, which are header bytes 16 to 19 plus the whole payload (48 bytes for a full
            // block, up to the 64-byte end).
            k = updateCrc(k, tempBuf, CRCpos, 12);
            k = updateCrc(k, tempBuf, 16, unLoadSize + 4);
            k = k & 0xFFFFFFFFL;
            // The CRC is stored lowest byte first in bytes 12 to 15.
            tempBuf[12] = (byte)(k & 0xFF);
            tempBuf[13] = (byte)((k>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[14] = (byte)((k>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[15] = (byte)((k>>24) & 0xFFFFFFFFL & 0xFF);

            // A nonzero result stops the transfer at once; blocks already sent stay sent and no
            // end command is issued here.
            if(protocol.sendMediumCommand(tempBuf) != 0){
                return false;
            }

            // Each packet moves the target address by 0x2C, the full block size, so block n lands
            // at 0x00104000 + 44n.
            flashAddress = 0xFFFFFFFF & (flashAddress + 0x2C);

            cnt++;
            // Percentage after this packet, truncated: with 3 packets, 1/3 gives 33, 2/3 gives 66
            // and 3/3 gives 100.
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            // Reports every 12th packet and the packet that brings arg1 to 100.
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Same framing and packet stream as upgradeFromFile, with the image taken from a content Uri
     * through FirmwareUpdater.slice. A Uri that cannot be opened prints its exception and returns
     * false before the protocol is checked.
     */
    public boolean upgradeFromUri(Context context, Uri uri){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFW");

        InputStream is = null;
        try
        {
            is = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // A caught FileNotFoundException leaves is null, so both failure paths of the open end
        // here.
        if (is == null)
        {
            return false;
        }

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        int flashAddress = 0x00104000;
        int fileLength = 0;
        int remainLen = 0;

        try {
            if(is != null) {
                // Any exception while reading returns false without logging.
                FileBuffer = FirmwareUpdater.slice(is, 0, -1);
                fileLength = FileBuffer.length;
            }
        }
        catch (Exception e){
            return false;
        }

        if (fileLength <= 0){
            return false;
        }

        int unLoadSize = 44;
        int sendPack = 0;
        int cnt = 0;
        byte[] sendBuf = new byte[] {};
        byte[] tempBuf = new byte[unLoadSize + 20];
        int CRCpos = 0;
        int DataPos = 20;
        System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);

        // Same rounded-up count as the file path: 88 bytes give exactly 2 packets and no remainder
        // packet.
        remainLen  = fileLength;
        sendPack = remainLen/unLoadSize;
        if (remainLen%unLoadSize > 0){
            sendPack++;
        }

        long crc;
        long k;

        Message msg = new Message();
        msg.what = 3;

        while(remainLen > 0){
            // With 88 bytes, remainLen reaches 0 through the else branch and this branch never
            // runs; the loop still ends after the second block.
            if (remainLen < unLoadSize){
                unLoadSize = remainLen;
                remainLen = 0;
                tempBuf = new byte[unLoadSize + 20];
                System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);
            } else{
                remainLen -= unLoadSize;
            }

            //code
            tempBuf[4] = (byte)(((unLoadSize+12)/4 & 0xFFFFFFFFL) & 0xFF );

            //flash address
            tempBuf[8] = (byte)(flashAddress & 0xFF);
            tempBuf[9] = (byte)((flashAddress>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[10] = (byte)((flashAddress>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[11] = (byte)((flashAddress>>24) & 0xFFFFFFFFL & 0xFF);

            //data os  FW
            System.arraycopy(FileBuffer, cnt*44, tempBuf, 20, unLoadSize);

            //crc
            crc = 0L;
            k = crc & 0xFFFFFFFFL;
            k = updateCrc(k, tempBuf, CRCpos, 12);
            k = updateCrc(k, tempBuf, 16, unLoadSize + 4);
            k = k & 0xFFFFFFFFL;
            tempBuf[12] = (byte)(k & 0xFF);
            tempBuf[13] = (byte)((k>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[14] = (byte)((k>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[15] = (byte)((k>>24) & 0xFFFFFFFFL & 0xFF);

            if(protocol.sendMediumCommand(tempBuf) != 0){
                return false;
            }

            flashAddress = 0xFFFFFFFF & (flashAddress + 0x2C);

            cnt++;

            // The last report's arg1 is exactly 100, because cnt equals sendPack on the final
            // packet.
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Closes a 20-byte-header transfer. Version 2 sends 0x00 0x22 by sendPayload and returns true;
     * version 1 sends an empty extended command, then an empty write, and succeeds when the
     * extended command returned 0; other versions give false.
     */
    public boolean endUpgrade(){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFWEnd");

        if(!checkInterface()){
            return false;
        }

        int nRet = 0;
        // A protocol that is not a SerProtocol is read as BTProtocol; the two branches otherwise
        // send the same bytes.
        if (protocol != null && protocol instanceof SerProtocol) {
            switch (((SerProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x22 });
                    return true;
                case 1:
                    // The write is sent even when the extended command fails; only nRet decides
                    // the result.
                    nRet = protocol.sendExtendedCommand(new byte[] {});
                    protocol.writeCommand(new byte[] {});
                    return nRet == 0;
                default:
                    break;
            }
        } else {
            switch (((BTProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x22 });
                    return true;
                case 1:
                    nRet = protocol.sendExtendedCommand(new byte[] {});
                    protocol.writeCommand(new byte[] {});
                    return nRet == 0;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Starts a two-byte-prefix transfer by sending 0x00 0x20 followed by the checksum bytes of the
     * whole file. It returns false on a missing file or a read error; an empty file is not
     * rejected and sends a zero checksum.
     */
    public boolean beginUpgradeE710FromFile(String strFileName){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFWBeginE710");

        if(!checkInterface()){
            return false;
        }

        File uFile = new File(strFileName);

        if (!uFile.exists()){
            return false;
        }

        byte[] FileBuffer = null;
        // Cast to int: the whole file is held in one array.
        int fileLength = (int) uFile.length();

        FileBuffer = new byte[fileLength];
        try {

            InputStream fio = new FileInputStream(uFile);
            fio.read(FileBuffer);
            fio.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        long checksum = 0;
        // Plain sum of unsigned byte values in a long: bytes 0x01 and 0xFF sum to 256, not to 0.
        for (int i=0; i<fileLength; i++){
            checksum += (FileBuffer[i] & 0xFF);
        }

        StringBuilder stringBuilder = new StringBuilder();
        // The hex text is left-padded with zeros to at least 8 digits, so 256 becomes "100" and
        // then "00000100"; a sum above 0xFFFFFFFF keeps all of its digits.
        stringBuilder.append(Long.toHexString(checksum));
        while (stringBuilder.length() < 8){
            stringBuilder.insert(0, '0');
        }

        // The checksum bytes come from ByteUtils2.hexToBytes, and the message length follows
        // whatever count it returns.
        byte[] cksumBytes = ByteUtils2.hexToBytes(stringBuilder.toString());
        int sendSize = 2 + cksumBytes.length;

        byte[] sendBuf = new byte[sendSize];
        sendBuf[0] = 0x00; //cmd
        sendBuf[1] = 0x20;

        // Writing sendBuf[sendSize-1-i] from cksumBytes[len-1-i] places the checksum bytes in
        // their given order right after the two command bytes, filling index 2 onward.
        for(int i=0; i<cksumBytes.length; i++){
            sendBuf[sendSize -1 -i]  = cksumBytes[cksumBytes.length-i -1];
        }

        //cmd send
        return sendSize > 0 && protocol.sendShortCommand(sendBuf) == 0;
    }

    /**
     * Uri form of beginUpgradeE710FromFile: it opens the stream, then checks the protocol, then
     * reads the stream whole.
     */
    public boolean beginUpgradeE710FromUri(Context context, Uri uri){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFWBeginE710");

        InputStream is = null;
        try
        {
            is = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        // A caught FileNotFoundException leaves is null, so an unopenable Uri returns false here.
        if (is == null)
        {
            return false;
        }

        if(!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;

        try {
            if(is != null) {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4096 bytes at a time into a growing buffer until read returns 0 or less;
                // an empty stream yields an empty array and a zero checksum.
                for (int n = is.read(buffer); n > 0; n = is.read(buffer)) {
                    all.write(buffer, 0, n);
                }
                FileBuffer = all.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        long checksum = 0;
        for (int i=0; i<FileBuffer.length; i++){
            checksum += (FileBuffer[i] & 0xFF);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Long.toHexString(checksum));
        while (stringBuilder.length() < 8){
            stringBuilder.insert(0, '0');
        }

        byte[] cksumBytes = ByteUtils2.hexToBytes(stringBuilder.toString());
        int sendSize = 2 + cksumBytes.length;

        byte[] sendBuf = new byte[sendSize];
        sendBuf[0] = 0x00; //cmd
        sendBuf[1] = 0x20;

        for(int i=0; i<cksumBytes.length; i++){
            sendBuf[sendSize -1 -i]  = cksumBytes[cksumBytes.length-i -1];
        }

        //cmd send
        return sendSize > 0 && protocol.sendShortCommand(sendBuf) == 0;
    }

    /**
     * Sends the file as packets of 0x00 0x21 plus up to 44 image bytes, with no address or CRC. It
     * returns false on a missing or empty file, a read error or the first send that returns
     * nonzero.
     */
    public boolean upgradeE710FromFile(String strFileName){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFWE710");

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        int fileLength = 0;
        int remainLen = 0;

        try {
            File uFile = new File(strFileName);
            if (!uFile.exists()){
                return false;
            }

            fileLength = (int) uFile.length();

            FileBuffer = new byte[fileLength];

            InputStream fio = new FileInputStream(uFile);
            fio.read(FileBuffer);
            fio.close();
        }
        catch (Exception e){
            DebugLog.log	(0, true, TAG, "Exception = "+e.toString());
            return false;
        }

        if (fileLength <= 0){
            return false;
        }

        int blockSize = 44;
        int sendPack = 0;
        int cnt = 0;

        // Full packets are 46 bytes: two command bytes and 44 data bytes.
        byte[] sendBuf = new byte[46];
        remainLen  = fileLength;
        sendPack = remainLen/blockSize;
        if (remainLen%blockSize > 0){
            sendPack++;
        }

        while(remainLen > 0){
            // A 100-byte file is sent as 46-, 46- and 14-byte packets; the last buffer is sized
            // blockSize + 2, so no padding is sent.
            if (remainLen < blockSize){
                blockSize = remainLen;
                remainLen = 0;
                sendBuf = new byte[blockSize + 2];
            } else{
                remainLen -= blockSize;
            }

            sendBuf[0] = 0x00;   //sub cmd
            sendBuf[1] = 0x21;	//data packet
            // The offset cnt*44 also fits the shorter last block, since that block is the only
            // short one and follows all the full blocks: the third block of a 100-byte file starts
            // at 88.
            System.arraycopy(FileBuffer, cnt*44, sendBuf, 2, blockSize);

            if(protocol.sendMediumCommand(sendBuf) != 0){
                DebugLog.log(0,	true, TAG,"upgradeFWE710::Sendding Fail");
                return false;
            }

            cnt++;
            // A fresh Message per packet, so a report already handed to dispatchToHandler is not
            // changed by later packets.
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Uri form of upgradeE710FromFile; here the protocol is checked before the Uri is opened, and
     * the bytes come from FirmwareUpdater.slice.
     */
    public boolean upgradeE710FromUri(Context context, Uri uri){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFWE710");

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        InputStream is = null;
        try
        {
            is = context.getContentResolver().openInputStream(uri);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        if (is == null)
        {
            return false;
        }
        int fileLength = 0;
        int remainLen = 0;

        try {
            if(is != null) {
                FileBuffer = FirmwareUpdater.slice(is, 0, -1);
                fileLength = FileBuffer.length;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // An empty image returns false without sending a packet.
        if (fileLength <= 0){
            return false;
        }

        int blockSize = 44;
        int sendPack = 0;
        int cnt = 0;

        byte[] sendBuf = new byte[46];
        remainLen  = fileLength;
        sendPack = remainLen/blockSize;
        if (remainLen%blockSize > 0){
            sendPack++;
        }

        // Each pass consumes one block; when fewer than 44 bytes remain, the buffer shrinks and
        // remainLen becomes 0, so the loop ends after this send.
        while(remainLen > 0){
            if (remainLen < blockSize){
                blockSize = remainLen;
                remainLen = 0;
                sendBuf = new byte[blockSize + 2];
            } else{
                remainLen -= blockSize;
            }

            sendBuf[0] = 0x00;   //sub cmd
            sendBuf[1] = 0x21;	//data packet
            System.arraycopy(FileBuffer, cnt*44, sendBuf, 2, blockSize);

            if(protocol.sendMediumCommand(sendBuf) != 0){
                DebugLog.log(0,	true, TAG,"upgradeFWE710::Sendding Fail");
                return false;
            }

            cnt++;
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Closes a two-byte-prefix transfer with the extended command 0x00 0x22; any nonzero result
     * gives false.
     */
    public boolean endUpgradeE710(){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradeFWEndE710");

        if(!checkInterface()){
            return false;
        }

        int nRet = 0;
        nRet = protocol.sendExtendedCommand(new byte[] { 0x00, 0x22 });

        if (nRet != 0){
            return false;
        }

        return true;
    }

    /**
     * Returns exactly length bytes of the Uri's content starting at byte offset start, so start
     * 100 and length 50 give bytes 100 to 149. Failures are thrown, not returned: an oversized
     * length as IllegalArgumentException, and open, skip or EOF failures as a RuntimeException
     * wrapping the IOException. A negative length fails when the array is allocated, and
     * try-with-resources closes an opened stream on every exit.
     */
    byte[] readPackageBytesFromUri(Context context, Uri uri, long start, long length)
    {
        // A Java array holds at most Integer.MAX_VALUE elements, so larger slices are refused
        // before anything is allocated.
        if (length > Integer.MAX_VALUE) {
            DebugLog.log(Log.DEBUG, false, TAG, "@calPackageFWbyte::FW size is too large to fit in byte[]");
            throw new IllegalArgumentException("FW size is too large to fit in byte[]");
        }

        byte[] data = new byte[(int)length];

        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            long skipped = 0L;
            // skip may move fewer bytes than asked, so it loops until start is reached; a skip of
            // 0 or less counts as unable to advance.
            while (skipped < start) {
                long s = is.skip(start - skipped);
                if (s <= 0) {
                    DebugLog.log(Log.DEBUG, false, TAG, "@calPackageFWbyte::Failed to skip to offset");
                    throw new IOException("Failed to skip to offset");
                }
                skipped += s;
            }

            long totalRead = 0;
            while (totalRead < length) {
                // read may also return fewer bytes than asked, so each pass fills from totalRead
                // onward; length is at most Integer.MAX_VALUE here, so toRead fits in an int.
                int toRead = (int)Math.min(Integer.MAX_VALUE, length - totalRead);
                int read = is.read(data, (int)totalRead, toRead);
                // A result of -1 before length bytes have arrived means the content ends inside
                // the requested slice.
                if (read < 0) {
                    DebugLog.log(Log.DEBUG, false, TAG, "@calPackageFWbyte::Unexpected EOF while reading FW");
                    throw new IOException("Unexpected EOF while reading FW");
                }
                totalRead += read;
            }

        } catch(FileNotFoundException e) {
            e.printStackTrace();
            // Checked exceptions are rethrown unchecked, so callers see a RuntimeException.
            throw new RuntimeException(e);
        } catch(IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return data;
    }

    /**
     * File-path twin of readPackageBytesFromUri, with the same slice, size limit and exception
     * rules.
     */
    byte[] readPackageBytesFromFile(Context context, String filePath, long start, long length)
    {

        if (length > Integer.MAX_VALUE) {
            DebugLog.log(Log.DEBUG, false, TAG, "@calPackageFWbyte::FW size is too large to fit in byte[]");
            throw new IllegalArgumentException("FW size is too large to fit in byte[]");
        }

        byte[] data = new byte[(int)length];

        File file = new File(filePath);
        // A missing file is reported as a RuntimeException before any stream is opened; the array
        // has already been allocated by then.
        if (!file.exists()) {
            DebugLog.log(Log.DEBUG, false, TAG, "@calPackageFWbyte::File does not exist");
            throw new RuntimeException("File does not exist");
        }

        try (InputStream is = new FileInputStream(file)) {
            long skipped = 0L;
            while (skipped < start) {
                long s = is.skip(start - skipped);
                if (s <= 0) {
                    DebugLog.log(Log.DEBUG, false, TAG, "@calPackageFWbyte::Failed to skip to offset");
                    throw new IOException("Failed to skip to offset");
                }
                skipped += s;
            }

            long totalRead = 0;
            while (totalRead < length) {
                int toRead = (int)Math.min(Integer.MAX_VALUE, length - totalRead);
                int read = is.read(data, (int)totalRead, toRead);
                if (read < 0) {
                    DebugLog.log(Log.DEBUG, false, TAG, "@calPackageFWbyte::Unexpected EOF while reading FW");
                    throw new IOException("Unexpected EOF while reading FW");
                }
                totalRead += read;
            }

        } catch(FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch(IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return data;
    }


    //----------------------------------- RFID upgrade ----------------------------------//
    //----------------------------------------------------------------------------------//
    public boolean beginRfidUpgradeOld(){
        // Sends the same bytes per version as beginUpgrade: 0x00 0x20 by sendPayload for version
        // 2, an empty write and an empty short command for version 1, and false for any other
        // version.
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFWBeginOld");

        if(!checkInterface()){
            return false;
        }

        if (protocol != null && protocol instanceof SerProtocol) {
            switch (((SerProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x20 });
                    return true;
                case 1:
                    protocol.writeCommand(new byte[] {});
                    return protocol.sendShortCommand(new byte[] {}) == 0;
                default:
                    break;
            }
        } else {
            switch (((BTProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x20 });
                    return true;
                case 1:
                    protocol.writeCommand(new byte[] {});
                    return protocol.sendShortCommand(new byte[] {}) == 0;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Sends the slice from start to start + length of the file in the 20-byte-header format of
     * upgradeFromFile, with addresses from 0x00104000 upward. Unlike upgradeFromFile, read
     * failures are rethrown as RuntimeException rather than returned as false; an empty slice
     * returns false.
     */
    public boolean upgradeRfidOldFromFile(Context context, String filePath, long start, long length){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFWOld");

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        long fileLength = 0;
        try {
            FileBuffer = readPackageBytesFromFile(context, filePath, start, length);
            if (FileBuffer == null) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFWOld::FileBuffer is null");
                return false;
            }

            fileLength = FileBuffer.length;
            if (fileLength <= 0) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFWOld::FileBuffer's length is 0");
                return false;
            }
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }

        if (fileLength <= 0){
            return false;
        }

        // The address is a long here and is masked to 32 bits after each step, so it wraps at 2^32
        // like the int form.
        long flashAddress = 0x00104000L;
        int unLoadSize = 44;
        int sendPack = 0;
        int cnt = 0;
        byte[] sendBuf = new byte[] {};
        byte[] tempBuf = new byte[unLoadSize + 20];
        int CRCpos = 0;
        int DataPos = 20;
        System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);

        long remainLen  = fileLength;
        // remainLen is a long; the packet count is cast back to int for the progress ratio.
        sendPack = (int)(remainLen/unLoadSize);
        if (remainLen%unLoadSize > 0){
            sendPack++;
        }

        long crc;
        long k;

        Message msg = new Message();
        msg.what = 3;

        while(remainLen > 0){
            if (remainLen < unLoadSize){
                unLoadSize = (int)remainLen;
                remainLen = 0;
                tempBuf = new byte[unLoadSize + 20];
                System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);
            } else{
                remainLen -= unLoadSize;
            }

            //code
            tempBuf[4] = (byte)(((unLoadSize+12)/4 & 0xFFFFFFFFL) & 0xFF );

            //flash address
            tempBuf[8] = (byte)(flashAddress & 0xFF);
            tempBuf[9] = (byte)((flashAddress>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[10] = (byte)((flashAddress>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[11] = (byte)((flashAddress>>24) & 0xFFFFFFFFL & 0xFF);

            //data os  FW
            System.arraycopy(FileBuffer, cnt*44, tempBuf, 20, unLoadSize);

            //crc
            crc = 0L;
            k = crc & 0xFFFFFFFFL;
            k = updateCrc(k, tempBuf, CRCpos, 12);
            k = updateCrc(k, tempBuf, 16, unLoadSize + 4);
            k = k & 0xFFFFFFFFL;
            tempBuf[12] = (byte)(k & 0xFF);
            tempBuf[13] = (byte)((k>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[14] = (byte)((k>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[15] = (byte)((k>>24) & 0xFFFFFFFFL & 0xFF);

            if(protocol.sendMediumCommand(tempBuf) != 0){
                return false;
            }

            flashAddress = 0xFFFFFFFFL & (flashAddress + 0x2C);

            cnt++;
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Uri form of upgradeRfidOldFromFile, reading the slice through readPackageBytesFromUri;
     * everything after the read is identical.
     */
    public boolean upgradeRfidOldFromUri(Context context, Uri uri, long start, long length){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFWOld");

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        long fileLength = 0;
        try {
            // readPackageBytesFromUri throws on any failure, and the catch below wraps that again
            // in a RuntimeException.
            FileBuffer = readPackageBytesFromUri(context, uri, start, length);
            if (FileBuffer == null) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFWOld::FileBuffer is null");
                return false;
            }

            fileLength = FileBuffer.length;
            if (fileLength <= 0) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFWOld::FileBuffer's length is 0");
                return false;
            }
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }

        if (fileLength <= 0){
            return false;
        }

        long flashAddress = 0x00104000L;
        int unLoadSize = 44;
        int sendPack = 0;
        int cnt = 0;
        byte[] sendBuf = new byte[] {};
        byte[] tempBuf = new byte[unLoadSize + 20];
        int CRCpos = 0;
        int DataPos = 20;
        System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);

        long remainLen  = fileLength;
        sendPack = (int)(remainLen/unLoadSize);
        if (remainLen%unLoadSize > 0){
            sendPack++;
        }

        long crc;
        long k;

        Message msg = new Message();
        msg.what = 3;

        while(remainLen > 0){
            if (remainLen < unLoadSize){
                unLoadSize = (int)remainLen;
                remainLen = 0;
                tempBuf = new byte[unLoadSize + 20];
                System.arraycopy(sendBuf, 0, tempBuf, CRCpos, DataPos);
            } else{
                remainLen -= unLoadSize;
            }

            //code
            tempBuf[4] = (byte)(((unLoadSize+12)/4 & 0xFFFFFFFFL) & 0xFF );

            //flash address
            tempBuf[8] = (byte)(flashAddress & 0xFF);
            tempBuf[9] = (byte)((flashAddress>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[10] = (byte)((flashAddress>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[11] = (byte)((flashAddress>>24) & 0xFFFFFFFFL & 0xFF);

            //data os  FW
            System.arraycopy(FileBuffer, cnt*44, tempBuf, 20, unLoadSize);

            //crc
            crc = 0L;
            k = crc & 0xFFFFFFFFL;
            k = updateCrc(k, tempBuf, CRCpos, 12);
            k = updateCrc(k, tempBuf, 16, unLoadSize + 4);
            k = k & 0xFFFFFFFFL;
            tempBuf[12] = (byte)(k & 0xFF);
            tempBuf[13] = (byte)((k>>8) & 0xFFFFFFFFL & 0xFF);
            tempBuf[14] = (byte)((k>>16) & 0xFFFFFFFFL & 0xFF);
            tempBuf[15] = (byte)((k>>24) & 0xFFFFFFFFL & 0xFF);

            if(protocol.sendMediumCommand(tempBuf) != 0){
                return false;
            }

            flashAddress = 0xFFFFFFFFL & (flashAddress + 0x2C);

            cnt++;
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Same bytes per version as endUpgrade, including the version-1 write sent after the extended
     * command whatever its result.
     */
    public boolean endRfidUpgradeOld(){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFWEndOld");

        if(!checkInterface()){
            return false;
        }

        int nRet = 0;
        if (protocol != null && protocol instanceof SerProtocol) {
            switch (((SerProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x22 });
                    return true;
                case 1:
                    nRet = protocol.sendExtendedCommand(new byte[] {});
                    protocol.writeCommand(new byte[] {});
                    return nRet == 0;
                default:
                    break;
            }
        } else {
            switch (((BTProtocol) protocol).getProtocolVersion()) {
                case 2:
                    protocol.sendPayload(new byte[] { 0x00, 0x22 });
                    return true;
                case 1:
                    nRet = protocol.sendExtendedCommand(new byte[] {});
                    protocol.writeCommand(new byte[] {});
                    return nRet == 0;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Sends 0x00 0x20 plus the byte-sum checksum of the slice from start to start + length, built
     * as in beginUpgradeE710FromFile. Here the slice is read before the protocol is checked, and
     * any read exception returns false instead of propagating.
     */
    public boolean beginRfidUpgradeFromFile(Context context, String filePath, long start, long length){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFWBegin");

        byte[] FileBuffer = null;
        try {
            FileBuffer = readPackageBytesFromFile(context, filePath, start, length);
            if (FileBuffer == null) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFWBegin::File is null");
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The protocol check comes after reading, so a null protocol still costs a full read of
        // the slice.
        if(!checkInterface()){
            return false;
        }

        long checksum = 0;
        // Only bytes inside the slice are summed; bytes outside it do not count.
        for (int i=0; i<FileBuffer.length; i++){
            checksum += (FileBuffer[i] & 0xFF);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Long.toHexString(checksum));
        while (stringBuilder.length() < 8){
            stringBuilder.insert(0, '0');
        }

        byte[] cksumBytes = ByteUtils2.hexToBytes(stringBuilder.toString());
        int sendSize = 2 + cksumBytes.length;

        byte[] sendBuf = new byte[sendSize];
        sendBuf[0] = 0x00; //cmd
        sendBuf[1] = 0x20;

        for(int i=0; i<cksumBytes.length; i++){
            sendBuf[sendSize -1 -i]  = cksumBytes[cksumBytes.length-i -1];
        }

        //cmd send
        return sendSize > 0 && protocol.sendShortCommand(sendBuf) == 0;
    }

    /**
     * Uri form of beginRfidUpgradeFromFile, with the same checksum message and failure handling.
     */
    public boolean beginRfidUpgradeFromUri(Context context, Uri uri, long start, long length){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFWBegin");

        byte[] FileBuffer = null;
        try {
            FileBuffer = readPackageBytesFromUri(context, uri, start, length);
            if (FileBuffer == null) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFWBegin::File is null");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if(!checkInterface()){
            return false;
        }

        long checksum = 0;
        for (int i=0; i<FileBuffer.length; i++){
            checksum += (FileBuffer[i] & 0xFF);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(Long.toHexString(checksum));
        while (stringBuilder.length() < 8){
            stringBuilder.insert(0, '0');
        }

        byte[] cksumBytes = ByteUtils2.hexToBytes(stringBuilder.toString());
        int sendSize = 2 + cksumBytes.length;

        byte[] sendBuf = new byte[sendSize];
        sendBuf[0] = 0x00; //cmd
        sendBuf[1] = 0x20;

        for(int i=0; i<cksumBytes.length; i++){
            sendBuf[sendSize -1 -i]  = cksumBytes[cksumBytes.length-i -1];
        }

        //cmd send
        return sendSize > 0 && protocol.sendShortCommand(sendBuf) == 0;
    }


    /**
     * Sends the slice as 0x00 0x21 data packets of up to 44 bytes, like upgradeE710FromFile; read
     * failures are rethrown as RuntimeException and an empty slice returns false.
     */
    public boolean upgradeRfidFromFile(Context context, String filePath, long start, long length){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFW");

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        long fileLength = 0;
        int remainLen = 0;

        try {
            FileBuffer = readPackageBytesFromFile(context, filePath, start, length);
            if (FileBuffer == null) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFW::FileBuffer is null");
                return false;
            }

            fileLength = FileBuffer.length;
            if (fileLength <= 0) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFW::FileBuffer's length is 0");
                return false;
            }
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }

        int blockSize = 44;
        int sendPack = 0;
        int cnt = 0;

        byte[] sendBuf = new byte[46];
        // The slice length fits in an int because readPackageBytesFromFile refuses lengths above
        // Integer.MAX_VALUE.
        remainLen  = (int)fileLength;
        sendPack = remainLen/blockSize;
        if (remainLen%blockSize > 0){
            sendPack++;
        }

        while(remainLen > 0){
            if (remainLen < blockSize){
                blockSize = remainLen;
                remainLen = 0;
                sendBuf = new byte[blockSize + 2];
            } else{
                remainLen -= blockSize;
            }

            sendBuf[0] = 0x00;   //sub cmd
            sendBuf[1] = 0x21;	//data packet
            System.arraycopy(FileBuffer, cnt*44, sendBuf, 2, blockSize);

            if(protocol.sendMediumCommand(sendBuf) != 0){
                DebugLog.log(0,	true, TAG,"upgradePackageRFIDFW::Sendding Fail");
                return false;
            }

            cnt++;
            Message msg = new Message();
            msg.what = 3;
            // Progress counts packets, not bytes: with 13 packets, the 12th reports 92 and the
            // 13th reports 100.
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Uri form of upgradeRfidFromFile, identical once readPackageBytesFromUri returns.
     */
    public boolean upgradeRfidFromUri(Context context, Uri uri, long start, long length){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFW");

        if (!checkInterface()){
            return false;
        }

        byte[] FileBuffer = null;
        long fileLength = 0;
        int remainLen = 0;

        try {
            FileBuffer = readPackageBytesFromUri(context, uri, start, length);
            if (FileBuffer == null) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFW::FileBuffer is null");
                return false;
            }

            fileLength = FileBuffer.length;
            if (fileLength <= 0) {
                DebugLog.log	(Log.DEBUG, false, TAG, "upgradePackageRFIDFW::FileBuffer's length is 0");
                return false;
            }
        }
        catch (Exception e){
            throw new RuntimeException(e);
        }

        int blockSize = 44;
        int sendPack = 0;
        int cnt = 0;

        byte[] sendBuf = new byte[46];
        remainLen  = (int)fileLength;
        sendPack = remainLen/blockSize;
        if (remainLen%blockSize > 0){
            sendPack++;
        }

        while(remainLen > 0){
            if (remainLen < blockSize){
                blockSize = remainLen;
                remainLen = 0;
                sendBuf = new byte[blockSize + 2];
            } else{
                remainLen -= blockSize;
            }

            sendBuf[0] = 0x00;   //sub cmd
            sendBuf[1] = 0x21;	//data packet
            System.arraycopy(FileBuffer, cnt*44, sendBuf, 2, blockSize);

            if(protocol.sendMediumCommand(sendBuf) != 0){
                DebugLog.log(0,	true, TAG,"upgradePackageRFIDFW::Sendding Fail");
                return false;
            }

            cnt++;
            Message msg = new Message();
            msg.what = 3;
            msg.arg1 = (int)(((double)cnt/sendPack)*100);
            if ((cnt % 0xC == 0) || (msg.arg1 == 100)){
                protocol.dispatchToHandler(msg);
            }
        }

        return true;
    }

    /**
     * Closes the RFID data transfer with 0x00 0x22 sent by sendLongCommand, where endUpgradeE710
     * uses sendExtendedCommand; a nonzero result gives false.
     */
    public boolean endRfidUpgrade(){
        DebugLog.log(Log.DEBUG, false, TAG, "upgradePackageRFIDFWEnd");

        if(!checkInterface()){
            return false;
        }

        int nRet = 0;
        byte[] sendBuf = new byte[2];
        sendBuf[0] = 0x00;   //sub cmd
        sendBuf[1] = 0x22;
        nRet = protocol.sendLongCommand(sendBuf);

        if (nRet != 0){
            return false;
        }

        return true;
    }
}
