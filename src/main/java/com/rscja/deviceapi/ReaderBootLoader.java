/*
 * Reads and changes a reader's network and boot settings over a Bluetooth link. Each method wraps
 * a short command body in a frame with UhfProtocolParser, sends it through the shared
 * IBluetoothData with a 2000 ms timeout, and decodes the reply. Getters use buildRequest and
 * parseResponse, and they accept a reply only when its first byte echoes the command code and its
 * second byte is a positive length. Setters use buildFrame and return isSuccess on the raw reply.
 * getInstance must be called first, because while no reader is set every method returns null, -1
 * or false.
 */
package com.rscja.deviceapi;

import android.util.Log;

import com.rscja.deviceapi.entity.ReaderIP;
import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.team.qcom.bluetooth.response.CommandResponse;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class ReaderBootLoader {
    /**
     * Frame builder and reply parser owned by the single instance, so every command goes through
     * the same parser object.
     */
    private UhfProtocolParser uhfProtocolParse;
    private static ReaderBootLoader instance = null;
    /**
     * Static and shared by all callers; each getInstance call replaces it, so the link passed most
     * recently is the one every method uses.
     */
    protected static IBluetoothData bluetoothReader;
    private static String TAG = "ReaderBootLoader";

    private ReaderBootLoader(){
        uhfProtocolParse = new UhfProtocolParser();
    }

    /**
     * The reader is stored outside the lock on every call, even when the instance already exists;
     * only the one-time creation of the instance is synchronized.
     */
    public static ReaderBootLoader getInstance(IBluetoothData btrfidreader){
        bluetoothReader = btrfidreader;
        synchronized (ReaderBootLoader.class) {
            if (instance == null) {
                instance = new ReaderBootLoader();
            }
        }

        return instance;
    }


    /**
     * 获取boot参数版本号
     */
    public String getBootParamVersion(){
        // The body is only the command code, and the parsed reply must repeat it in its first
        // byte.
        byte[] cmd = {0x01};

        LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion");

        if (bluetoothReader == null) {
            return null;
        }
        cmd = uhfProtocolParse.buildRequest(cmd);
        // Blocks for up to 2000 ms; a null response is treated as a failure and nothing is parsed.
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion 获取boot参数版本失败!");
            return null;
        }

        LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion Receive data=" + StringUtility.bytesHexString(resp.data));
        // parseResponse strips the frame; null means the reply could not be decoded, and the
        // method returns null.
        byte[] data= uhfProtocolParse.parseResponse(resp.data);
        if (data == null) {
            LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion parse data=null");
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getBootParamVersion parse data=" + StringUtility.bytesHexString(data));
        // The second byte is a signed length, so only lengths 1 to 127 pass. The bytes after the
        // two header bytes are then taken, with copyOfRange padding with zeros if the reply is
        // shorter. For example, [01,03,AA,BB,CC] yields AA BB CC.
        if(data.length>=2 && data[0] == (byte) 0x01 && data[1]>0){
            data = Arrays.copyOfRange(data,2,data[1]+2);
            return StringUtility.bytes2HexString(data);
        }
        return null;
    }


    /**
     * 获取服务器ip
     */
    public String getDestinationIP(){
        byte[] cmd = {0x03};

        LogUtility_qcom.myLogDebug(TAG, "getDestinationIP");

        if (bluetoothReader == null) {
            return null;
        }
        cmd = uhfProtocolParse.buildRequest(cmd);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getDestinationIP Receive data=" + StringUtility.bytesHexString(resp.data));
        byte[] data= uhfProtocolParse.parseResponse(resp.data);
        if (data == null) {
            return null;
        }
        LogUtility_qcom.myLogDebug(TAG, "getDestinationIP parse data=" + StringUtility.bytesHexString(data));
        // The same echo-and-length check as the version query, but it uses this query's code.
        if(data.length >= 2 && data[0] == (byte) 0x03 && data[1]>0){
            data = Arrays.copyOfRange(data,2,data[1]+2);
            // At least four value bytes are needed to build the address; a shorter value falls
            // through to null.
            if(data.length>=4){
                return String.format("", Byte.toUnsignedInt(data[0]),Byte.toUnsignedInt(data[1]),Byte.toUnsignedInt(data[2]),Byte.toUnsignedInt(data[3]));
            }
        }
        return null;
    }


    /**
     * 获取服务器端口号
     */
    public int getDestinationPort(){
        byte[] cmd = {0x04};

        LogUtility_qcom.myLogDebug(TAG, "getDestinationPort");

        if (bluetoothReader == null) {
            return -1;
        }
        cmd = uhfProtocolParse.buildRequest(cmd);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return -1;
        }

        LogUtility_qcom.myLogDebug(TAG, "getDestinationPort Receive data=" + StringUtility.bytesHexString(resp.data));

        byte[] data= uhfProtocolParse.parseResponse(resp.data);
        if (data == null) {
            return -1;
        }

        LogUtility_qcom.myLogDebug(TAG, "getDestinationPort parse data=" + StringUtility.bytesHexString(data));

        // A positive length with the echoed code is required before the value is read; otherwise
        // the method returns -1.
        if(data.length >= 2 && data[0] == (byte) 0x04 && data[1]>0){
            data = Arrays.copyOfRange(data,2,data[1]+2);
            if(data.length>=2){
                // Big-endian two-byte port: bytes 1F 90 give 31*256+144 = 8080. Any further value
                // bytes are ignored.
                return Byte.toUnsignedInt(data[0])*256+Byte.toUnsignedInt(data[1]);
            }
        }
        return -1;
    }


    /**
     * 获取MAC地址
     */
    public String getEthernetMAC(){
        byte[] cmd = {0x02};

        LogUtility_qcom.myLogDebug(TAG, "getEthernetMAC");

        if (bluetoothReader == null) {
            return null;
        }
        cmd = uhfProtocolParse.buildRequest(cmd);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return null;
        }

        LogUtility_qcom.myLogDebug(TAG, "getEthernetMAC Receive data=" + StringUtility.bytesHexString(resp.data));

        byte[] data= uhfProtocolParse.parseResponse(resp.data);
        if (data == null) {
            return null;
        }

        LogUtility_qcom.myLogDebug(TAG, "getEthernetMAC parse data=" + StringUtility.bytesHexString(data));

        if(data.length>=2 && data[0] == (byte) 0x02 && data[1]>0){
            data = Arrays.copyOfRange(data,2,data[1]+2);
            // The regex puts a colon after every two characters except the last pair, so "A1B2C3"
            // becomes "A1:B2:C3".
            return StringUtility.bytes2HexString(data).replaceAll("(.{2})(?!$)","$1:");
        }
        return null;
    }

    /**
     * 获取本机IP网络参数
     */
    public ReaderIP getReaderIP(){
        // An empty body is sent, and the reply is read as a series of tag, length and value fields
        // rather than one echoed code.
        byte[] cmd = {};

        LogUtility_qcom.myLogDebug(TAG, "getReaderIP");

        if (bluetoothReader == null) {
            return null;
        }
        cmd = uhfProtocolParse.buildRequest(cmd);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return null;
        }

        LogUtility_qcom.myLogDebug(TAG, "getReaderIP Receive data=" + StringUtility.bytesHexString(resp.data));

        byte[] data= uhfProtocolParse.parseResponse(resp.data);
        if (data == null) {
            return null;
        }

        LogUtility_qcom.myLogDebug(TAG, "getReaderIP parse data=" + StringUtility.bytesHexString(data));

        ReaderIP ip = new ReaderIP();
        byte[] addressBytes;
        // Only the second byte is checked here, because the first byte is a field tag and not an
        // echo of the command.
        if(data.length>=2 && data[1]>0){
            // tag-length-value entries
            int i=0;
            // Walks the fields in order. For [05,04,C0,A8,01,0A,07,04,...], tag 05 at i=0 has
            // length 4 and value bytes 2 to 5, so the next tag is read at i=6. Tags 05, 07, 08 and
            // 09 fill ip, gateway, dns1 and subnetMask, matching the layout setReaderIP sends.
            while(i<data.length){
                int lenIndex = i+1;
                int valueIndex;
                byte len;
                if(data[i] == (byte) 0x05){
                    LogUtility_qcom.myLogDebug(TAG, "getReaderIP ip index=" + lenIndex);
                    valueIndex = lenIndex+1;
                    len = data[lenIndex];
                    if(len>0){
                        addressBytes = Arrays.copyOfRange(data,valueIndex,valueIndex+len);
                        ip.setIp(String.format("", Byte.toUnsignedInt(addressBytes[0]),Byte.toUnsignedInt(addressBytes[1]),Byte.toUnsignedInt(addressBytes[2]),Byte.toUnsignedInt(addressBytes[3])));
                    }
                }else if(data[i] == (byte) 0x07){
                    LogUtility_qcom.myLogDebug(TAG, "Gateway  index=" + lenIndex);
                    valueIndex = lenIndex+1;
                    len = data[lenIndex];
                    if(len>0){
                        addressBytes = Arrays.copyOfRange(data,valueIndex,valueIndex+len);
                        ip.setGateway(String.format("", Byte.toUnsignedInt(addressBytes[0]),Byte.toUnsignedInt(addressBytes[1]),Byte.toUnsignedInt(addressBytes[2]),Byte.toUnsignedInt(addressBytes[3])));
                    }
                }else if(data[i] == (byte) 0x08){
                    LogUtility_qcom.myLogDebug(TAG, "dns  index=" + lenIndex);
                    valueIndex = lenIndex+1;
                    len = data[lenIndex];
                    if(len>0){
                        addressBytes = Arrays.copyOfRange(data,valueIndex,valueIndex+len);
                        ip.setDns1(String.format("", Byte.toUnsignedInt(addressBytes[0]),Byte.toUnsignedInt(addressBytes[1]),Byte.toUnsignedInt(addressBytes[2]),Byte.toUnsignedInt(addressBytes[3])));
                    }
                }else{
                    // An unknown tag is skipped one byte at a time, because its length is not
                    // trusted; the next byte is then tried as a tag.
                    if(data[i] != (byte) 0x09){
                        i = lenIndex;
                        continue;
                    }
                    LogUtility_qcom.myLogDebug(TAG, "subnetMask index=" + lenIndex);
                    valueIndex = lenIndex+1;
                    len = data[lenIndex];
                    if(len>0){
                        addressBytes = Arrays.copyOfRange(data,valueIndex,valueIndex+len);
                        ip.setSubnetMask(String.format("", Byte.toUnsignedInt(addressBytes[0]),Byte.toUnsignedInt(addressBytes[1]),Byte.toUnsignedInt(addressBytes[2]),Byte.toUnsignedInt(addressBytes[3])));
                    }
                }
                // Jumps past the value just read to the next tag; a zero length moves to the byte
                // right after the length.
                i = valueIndex+len;
            }
        }
        // A ReaderIP is returned even when no known tag was found, leaving its fields unset.
        return ip;
    }


    /**
     * 获取端口号
     */
    public int getReaderPort(){
        byte[] cmd = {0x06};

        LogUtility_qcom.myLogDebug(TAG, "getReaderPort");

        if (bluetoothReader == null) {
            return -1;
        }
        cmd = uhfProtocolParse.buildRequest(cmd);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return -1;
        }

        LogUtility_qcom.myLogDebug(TAG, "getReaderPort Receive data=" + StringUtility.bytesHexString(resp.data));

        byte[] data= uhfProtocolParse.parseResponse(resp.data);
        if (data == null) {
            return -1;
        }

        LogUtility_qcom.myLogDebug(TAG, "getReaderPort parse data=" + StringUtility.bytesHexString(data));

        // Decoded like the destination port, so bytes 1F 90 give 8080, and a bad echo, a bad
        // length or fewer than two bytes give -1.
        if(data.length >= 2 && data[0] == (byte) 0x06 && data[1]>0){
            data = Arrays.copyOfRange(data,2,data[1]+2);
            if(data.length>=2){
                return Byte.toUnsignedInt(data[0])*256+Byte.toUnsignedInt(data[1]);
            }
        }
        return -1;
    }

    /**
     * 设置服务器IP地址
     */
    public boolean setDestinationIP(String ip){
        byte[] cmd = {};

        LogUtility_qcom.myLogDebug(TAG, "setDestinationIP");

        if (bluetoothReader == null) {
            return false;
        }

        // The textual address is turned into its bytes, which are copied after the code and length
        // bytes.
        byte[] ipData = StringUtility.ipToBytes(ip);

        // Holds the code, the length and four address bytes. A longer byte array would make
        // arraycopy throw IndexOutOfBoundsException, and a shorter one leaves trailing zeros.
        byte [] data = new byte[6];
        data[0] = (byte)0x03;
        data[1] = (byte)ipData.length;
        System.arraycopy(ipData,0,data,2,ipData.length);
        // Setters frame the body with buildFrame, and the reply is judged by isSuccess on the raw
        // data without parseResponse.
        cmd = uhfProtocolParse.buildFrame(data);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return false;
        }

        LogUtility_qcom.myLogDebug(TAG, "setDestinationIP Receive data=" + StringUtility.bytesHexString(resp.data));
        LogUtility_qcom.myLogDebug(TAG, "setDestinationIP parse data=" + StringUtility.bytesHexString(resp.data));

        return uhfProtocolParse.isSuccess(resp.data);
    }


    /**
     * 设置服务器端口号
     */
    public boolean setDestinationPort(int port){
        byte[] cmd = {};

        LogUtility_qcom.myLogDebug(TAG, "setDestinationPort");

        if (bluetoothReader == null) {
            return false;
        }

        byte[] portData = new byte[2];
        // Only the low 16 bits are sent, high byte first. 8080 becomes 1F 90, and 70000 wraps to
        // 11 70.
        portData[0] = (byte)((port>>8)&0xff);
        portData[1] = (byte)(port&0xff);
        // Six bytes are allocated but only four are filled, so two zero bytes follow the port in
        // the frame.
        byte [] data = new byte[6];
        data[0] = (byte)0x04;
        data[1] = (byte)portData.length;
        System.arraycopy(portData,0,data,2,portData.length);
        cmd = uhfProtocolParse.buildFrame(data);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return false;
        }

        LogUtility_qcom.myLogDebug(TAG, "setDestinationPort Receive data=" + StringUtility.bytesHexString(resp.data));

        return uhfProtocolParse.isSuccess(resp.data);
    }


    /**
     * 设置本地网络参数
     */
    public boolean setReaderIP(ReaderIP ip){
        byte[] cmd = {};

        LogUtility_qcom.myLogDebug(TAG, "setReaderIP");

        // A null ReaderIP is rejected before any field is read.
        if (bluetoothReader == null || ip==null) {
            return false;
        }

        // All four addresses are validated even when DHCP is selected, so DHCP mode still needs
        // valid strings in every field.
        if(!StringUtility.isIP(ip.getIp())){
            Log.d(TAG, "Invalid ip address:" + ip.getIp());
            return false;
        }
        if(!StringUtility.isIP(ip.getGateway())){
            Log.d(TAG, "Invalid gateway:" + ip.getGateway());
            return false;
        }
        if(!StringUtility.isIP(ip.getSubnetMask())){
            Log.d(TAG, "Invalid subnetMask:" + ip.getSubnetMask());
            return false;
        }
        if(!StringUtility.isIP(ip.getDns1())){
            Log.d(TAG, "Invalid dns1:" + ip.getDns1());
            return false;
        }

        byte[] data;
        // With DHCP the frame carries an empty body, and none of the validated addresses are sent.
        if(ip.isDHCP()){
            data = new byte[]{};
        }else{
            // Static layout: three leading bytes, then four fields of tag, length 4 and address.
            // The ip uses tag 05 at 3 to 8, the gateway 07 at 9 to 14, the subnet mask 09 at 15 to
            // 20 and dns1 08 at 21 to 26.
            data = new byte[27];
            data[0] = (byte)0x0a;
            data[1] = (byte)0x01;
            data[2] = (byte)0x01;
            data[3] = (byte)0x05;
            data[4] = (byte)0x04;
            byte[] fragData = StringUtility.ipToBytes(ip.getIp());
            System.arraycopy(fragData,0,data,5,fragData.length);
            data[9] = (byte)0x07;
            data[10] = (byte)0x04;
            fragData = StringUtility.ipToBytes(ip.getGateway());
            System.arraycopy(fragData,0,data,11,fragData.length);

            data[15] = (byte)0x09;
            data[16] = (byte)0x04;
            fragData = StringUtility.ipToBytes(ip.getSubnetMask());
            System.arraycopy(fragData,0,data,17,fragData.length);

            data[21] = (byte)0x08;
            data[22] = (byte)0x04;
            fragData = StringUtility.ipToBytes(ip.getDns1());
            System.arraycopy(fragData,0,data,23,fragData.length);
        }
        cmd = uhfProtocolParse.buildFrame(data);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return false;
        }

        LogUtility_qcom.myLogDebug(TAG, "setReaderIP Receive data=" + StringUtility.bytesHexString(resp.data));
        return uhfProtocolParse.isSuccess(resp.data);
    }


    /**
     * 设置本地端口号
     */
    public boolean setReaderPort(int port){
        byte[] cmd = {};

        LogUtility_qcom.myLogDebug(TAG, "setReaderPort");

        if (bluetoothReader == null) {
            return false;
        }

        byte[] portData = new byte[2];
        // Encoded like setDestinationPort: the low 16 bits, high byte first, then two trailing
        // zero bytes in the six-byte body.
        portData[0] = (byte)((port>>8)&0xff);
        portData[1] = (byte)(port&0xff);
        byte [] data = new byte[6];
        data[0] = (byte)0x06;
        data[1] = (byte)portData.length;
        System.arraycopy(portData,0,data,2,portData.length);
        cmd = uhfProtocolParse.buildFrame(data);
        CommandResponse resp = bluetoothReader.sendAndReceive(cmd, 2000);
        if (resp == null) {
            return false;
        }
        LogUtility_qcom.myLogDebug(TAG, "setReaderPort Receive data=" + StringUtility.bytesHexString(resp.data));

        // Success is decided only by isSuccess on the raw reply; a null response returns false
        // earlier.
        return uhfProtocolParse.isSuccess(resp.data);
    }
}
