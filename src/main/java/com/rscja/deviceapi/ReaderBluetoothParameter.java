/*
 * Reads and writes the Bluetooth module settings of a reader over the IBluetoothData link stored
 * by getInstance. Each getter asks for one parameter id through getBluetoothParamsSendData and
 * sends it with sendAndReceive. It unwraps the reply with parseGetBluetoothParamsData and then
 * reads an id-length-value record: byte 0 must echo the id, byte 1 gives the value length, and the
 * value follows. Each setter packs the id, a length byte and the value, wraps them with
 * setBluetoothParamsSendData, and returns what parseSetBluetoothParamsData makes of the reply.
 * getInstance has to be called before anything else, because every method reads the static link
 * and reports failure (-1, null or false) while it is null.
 */
package com.rscja.deviceapi;

import com.rscja.deviceapi.interfaces.IBluetoothData;
import com.rscja.team.qcom.deviceapi.UhfProtocolParser;
import com.rscja.team.qcom.comm.response.CommandResponse;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class ReaderBluetoothParameter{
	/**
	 * Log tag passed to every LogUtility_qcom call in this class.
	 */
	private static String TAG="ReaderBluetoothParameter";
	/**
	 * Built once in the private constructor and reused to build every request and parse every
	 * reply.
	 */
	private UhfProtocolParser uhfProtocolParse;
	/**
	 * Static, so it is shared by every caller of the singleton. Each getInstance call replaces it,
	 * so all methods talk to the link passed most recently.
	 */
	protected static IBluetoothData bluetoothReader;
	/**
	 * Lazily created singleton, guarded by the class lock in getInstance.
	 */
	private static ReaderBluetoothParameter instance;
	private ReaderBluetoothParameter(){
		uhfProtocolParse=new UhfProtocolParser();
	}
	/** 
	 * 获取实例
	 */
	public static ReaderBluetoothParameter getInstance(IBluetoothData bluetoothReader_) {

		// Assigned before the lock and on every call, even when the instance already exists.
		// Callers that already hold the instance switch to this new link.
		bluetoothReader = bluetoothReader_;
		// The class lock makes concurrent first calls create only one instance.
		synchronized (ReaderBluetoothParameter.class) {

			if (instance==null) {
				instance = new ReaderBluetoothParameter();
			}
			return instance;
		}
	}
	
	/**
	 * 获取波特率
	 * @return 
	 * 	-1：请求失败
	 *  >=0:响应成功
	 */
	public int getBaudrate(){
		LogUtility_qcom.myLogDebug(TAG, "getBaudrate");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x02});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getBaudrate Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;

		LogUtility_qcom.myLogDebug(TAG,"getBaudrate parse data="+StringUtility.bytesHexString(data));
		// The reply must echo id 0x02 and carry a non-empty value. Because data[1] is a signed
		// byte, a declared length above 127 reads as negative and fails this check.
		if(data.length>=2&&data[0]==0x02&&data[1]>0){
			// Arrays.copyOfRange pads with zeros when 2+data[1] runs past the end of data, so a
			// short reply yields trailing zero bytes rather than an exception.
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			if(temp.length>=4){
				// Joins the first four value bytes big-endian. For example, 00 01 C2 00 gives
				// 0x0001C200 = 115200.
				int baudrate=(temp[0]&0xff)<<24|(temp[1]&0xff)<<16|(temp[2]&0xff)<<8|(temp[3]&0xff);
				return baudrate;
			}
		}
		return -1;
	}
	/**
	 * 设置波特率
	 * @param baudrate_ 波特率
	 * @return false：设置失败     true:设置成功
	 */
	public boolean setBaudrate(int baudrate_){
		LogUtility_qcom.myLogDebug(TAG, "setBaudrate="+baudrate_);
		if(bluetoothReader==null)
			return false;
		// Record id 0x02, length 4, then the baud rate big-endian. For example, 115200 is sent as
		// 02 04 00 01 C2 00.
		byte[] Params =new byte[]{0x02,0x04,(byte) (baudrate_>>24),(byte) (baudrate_>>16),(byte) (baudrate_>>8),(byte) baudrate_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setBaudrate parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}
	
	/**
	 * 获取蓝牙的信息 
	 * @return 设备的信息，失败则返回null
	 */
	public BluetoothInfo getBluetoothInfo(){
		LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo");
		if(bluetoothReader==null)
			return null;
		// An empty payload requests the device-information block, which comes back as a series of
		// records instead of a single one.
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getBluetoothInfo Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getBluetoothInfo parse data="+StringUtility.bytesHexString(data));
		try
		{
			// A reply shorter than one record header skips parsing and returns null.
			if(data.length>=2){
				BluetoothInfo info = new BluetoothInfo();
				// Walks the records one after another. Each branch advances i by 2 for the id and
				// length bytes, then by l for the value, so the loop stops once i reaches
				// data.length.
				for(int i=0;i<data.length;){
					byte p=data[i];
					// l is a signed byte, so a length above 127 is negative. Arrays.copyOfRange
					// then throws, and so does reading a header past the end. Both are caught
					// below, and the method returns null.
					byte l=data[i+1];
					switch(p){
					case 0x65:
						i=i+2;
						// Example: the record 65 03 followed by the three bytes of "V10" sets
						// hardwareVersion to "V10" and moves i from 0 to 5. The bytes are decoded
						// with the platform default charset.
						info.setHardwareVersion(new String(Arrays.copyOfRange(data, i, i+l)));
						i=i+l;
						LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo hardwareVersion="+info.getHardwareVersion());
						break;
					case 0x66:
						i=i+2;
						info.setFirmwareVersion(new String(Arrays.copyOfRange(data, i, i+l)));
						i=i+l;
						LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo firmwareVersion="+info.getFirmwareVersion());
						break;
					case 0x67:
						i=i+2;
						info.setSoftwareVersion(new String(Arrays.copyOfRange(data, i, i+l)));
						i=i+l;
						LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo softwareVersion="+info.getSoftwareVersion());
						break;
					case 0x68:
						i=i+2;
						info.setManufactor(new String(Arrays.copyOfRange(data, i, i+l)));
						i=i+l;
						LogUtility_qcom.myLogDebug(TAG, "getBluetoothInfo manufactor="+info.getManufactor());
						break;
					default:
						// Records with unknown ids are still skipped by their length so that the
						// records after them stay aligned. Their value is only logged.
						i=i+2;
						byte[] temp=Arrays.copyOfRange(data, i, i+l);
						i=i+l;
						LogUtility_qcom.myLogDebug(TAG,"getBluetoothInfo temp="+StringUtility.bytesHexString(temp));
						break;
					}
				}
				// Returned even if no known id appeared; in that case its fields remain null.
				return info;
			}
		}
		catch(Exception ex)
		{
			LogUtility_qcom.myLogErr(TAG,"getBluetoothInfo ex="+ex.toString());
		}
		return null;
	}

	/**
	 * Holds the four strings parsed by getBluetoothInfo. Any field whose record was absent from
	 * the reply stays null.
	 */
	public static class BluetoothInfo{
		private String hardwareVersion;
		private String firmwareVersion;
		private String softwareVersion;
		private String manufactor;
		
		public String getHardwareVersion() {
			return hardwareVersion;
		}
		public void setHardwareVersion(String hardwareVersion) {
			this.hardwareVersion = hardwareVersion;
		}
		public String getFirmwareVersion() {
			return firmwareVersion;
		}
		public void setFirmwareVersion(String firmwareVersion) {
			this.firmwareVersion = firmwareVersion;
		}
		public String getSoftwareVersion() {
			return softwareVersion;
		}
		public void setSoftwareVersion(String softwareVersion) {
			this.softwareVersion = softwareVersion;
		}
		public String getManufactor() {
			return manufactor;
		}
		public void setManufactor(String manufactor) {
			this.manufactor = manufactor;
		}
	}
	
	/**
	 * 获取蓝牙的名字 
	 * @return 蓝牙的名字，失败则返回null
	 */
	public String getBluetoothName(){
		LogUtility_qcom.myLogDebug(TAG, "getBluetoothName");
		if(bluetoothReader==null)
			return null;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x01});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getBluetoothName Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getBluetoothName parse data="+StringUtility.bytesHexString(data));
		String name=null;
		// Requires id 0x01 and a non-empty value. Otherwise name stays null and null is returned.
		if(data.length>=2&&data[0]==0x01&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// The name bytes are decoded with the platform default charset.
			name=new String(temp);
		}
		return name;
	}
	
	/**
	 * 获取蓝牙之间的最小连接间隔时间 
	 * @return 蓝牙的最小连接间隔时间，失败则返回-1
	 */
	public int getMinimumConnectionTime(){
		LogUtility_qcom.myLogDebug(TAG, "getMinimumConnectionTime");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x09});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getMinimumConnectionTime Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getMinimumConnectionTime parse data="+StringUtility.bytesHexString(data));
		int t=-1;
		if(data.length>=2&&data[0]==0x09&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Only the first value byte is used, read unsigned, so the result falls in 0 to 255.
			t=temp[0]&0xff;
		}
		return t;
	}
	
	/**
	 * 设置蓝牙之间的最小连接间隔时间 
	 * @param miniConnectionTime_ 蓝牙之间的最小连接时间间隔
	 * @return false：设置失败     true:设置成功
	 */
	public boolean setMinimumConnectionTime(int miniConnectionTime_){
		LogUtility_qcom.myLogDebug(TAG, "setPostBluetoothConnectionTime="+miniConnectionTime_);
		if(bluetoothReader==null)
			return false;
		// Only the low 8 bits of the argument are sent. For example, 300 goes out as 0x2C (44).
		byte[] Params = {0x09,0x02,(byte) miniConnectionTime_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setPairWithBluetoothDevice parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}
	
	/**
	 * 获取蓝牙之间的最大连接间隔时间 
	 * @return 蓝牙的最大连接间隔时间，失败则返回-1
	 */
	public int getMaximumConnectionTime(){
		LogUtility_qcom.myLogDebug(TAG, "getMaximumConnectionTime");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x0a});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getMaximumConnectionTime Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getMaximumConnectionTime parse data="+StringUtility.bytesHexString(data));
		int t=-1;
		if(data.length>=2&&data[0]==0x0a&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Unsigned single byte, 0 to 255, as in getMinimumConnectionTime.
			t=temp[0]&0xff;
		}
		return t;
	}
	
	/**
	 * 设置蓝牙之间的最大连接间隔时间 
	 * @param maxmiumConnectionTime_ 蓝牙之间的最大连接时间间隔
	 * @return false：设置失败     true:设置成功
	 */
	public boolean setMaximumConnectionTime(int maxmiumConnectionTime_){
		LogUtility_qcom.myLogDebug(TAG, "setMaximumConnectionTime="+maxmiumConnectionTime_);
		if(bluetoothReader==null)
			return false;
		// Only the low 8 bits of the argument are sent.
		byte[] Params = {0x0a,0x02,(byte) maxmiumConnectionTime_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setMaximumConnectionTime parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}
	
	
	
	/**
	 * 获取蓝牙连接成功后，发出检测包发送时间 
	 * @return 蓝牙连接成功后，发出检测包的间隔时间，失败则返回-1
	 */
	public int getMinimumSendTime(){
		LogUtility_qcom.myLogDebug(TAG, "getMinimumSendTime");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x0b});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getMinimumSendTime Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getMinimumSendTime parse data="+StringUtility.bytesHexString(data));
		int t=-1;
		if(data.length>=2&&data[0]==0x0b&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Unsigned single byte, 0 to 255.
			t=temp[0]&0xff;
		}
		return t;
	}
	
	/**
	 * 设置蓝牙连接成功后，发出检测包的时间 
	 * @param miniSendTime_ 蓝牙连接成功后，发出检测包发送时间
	 * @return true:设置成功  false：设置失败
	 */
	public boolean setMinimumSendTime(int miniSendTime_){
		LogUtility_qcom.myLogDebug(TAG, "setMinimumSendTime="+miniSendTime_);
		if(bluetoothReader==null)
			return false;
		// Only the low 8 bits of the argument are sent.
		byte[] Params = {0x0b,0x02,(byte) miniSendTime_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setMinimumSendTime parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}
	
	/**
	 * 获取与蓝牙连接的设备 标志
	 * @return 设备标志，失败则返回-1
	 */
	public int getPairWithBluetoothDevice(){
		LogUtility_qcom.myLogDebug(TAG, "getPairWithBluetoothDevice");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x07});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getPairWithBluetoothDevice Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getPairWithBluetoothDevice parse data="+StringUtility.bytesHexString(data));
		int t=-1;
		if(data.length>=2&&data[0]==0x07&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Read signed, without masking. A flag byte of 0x80 to 0xFF comes back negative; for
			// example, 0xFF gives -1, which matches the failure value.
			t=temp[0];
		}
		return t;
	}
	
	/**
	 * 设置与蓝牙连接的设备 标志
	 * @param pairWithBluetoothDevice_ 设备标志
	 * @return true:设置成功  false：设置失败
	 */
	public boolean setPairWithBluetoothDevice(int pairWithBluetoothDevice_){
		LogUtility_qcom.myLogDebug(TAG, "setPairWithBluetoothDevice="+pairWithBluetoothDevice_);
		if(bluetoothReader==null)
			return false;
		// Only the low 8 bits of the flag are sent.
		byte[] Params = {0x07,0x01,(byte) pairWithBluetoothDevice_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setPairWithBluetoothDevice parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}
	
	/**
	 * 获取蓝牙连接之间的发送间隔
	 * @return  蓝牙连接之间的间隔时间，失败则返回-1
	 */
	public int getPostBluetoothConnectionTime(){
		LogUtility_qcom.myLogDebug(TAG, "getPostBluetoothConnectionTime");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x08});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getPostBluetoothConnectionTime Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getPostBluetoothConnectionTime parse data="+StringUtility.bytesHexString(data));
		int n=-1;
		if(data.length>=2&&data[0]==0x08&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			if(temp!=null&&temp.length>=2){
				// Two value bytes, big-endian. For example, 01 F4 gives 500. With fewer than two
				// value bytes the result stays -1.
				n=(temp[0]&0xff)<<8|(temp[1]&0xff);	
			}
		}
		return n;
	}
	
	/**
	 * 设置蓝牙连接之间的发送间隔
	 * @param postConnectionTime_ 蓝牙连接之间的发送间隔
	 * @return false：设置失败     true:设置成功
	 */
	public boolean setPostBluetoothConnectionTime(int postConnectionTime_){
		LogUtility_qcom.myLogDebug(TAG, "setPostBluetoothConnectionTime="+postConnectionTime_);
		if(bluetoothReader==null)
			return false;
		// Sent as 16 bits big-endian, so 500 becomes 08 02 01 F4. Bits above 16 are dropped.
		byte[] Params ={0x08,0x02,(byte) (postConnectionTime_>>8),(byte) postConnectionTime_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setPairWithBluetoothDevice parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}
	
	/**
	 * 获取蓝牙的pin码 
	 * @return 蓝牙的pin码，由6个字节的数值依次拼接而成，失败则返回null
	 */
	public String getPinkey(){
		LogUtility_qcom.myLogDebug(TAG, "getPinkey");
		if(bluetoothReader==null)
			return null;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x03});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getPinkey Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getPinkey parse data="+StringUtility.bytesHexString(data));
		String pin=null;
		if(data.length>=2&&data[0]==0x03&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Each of the six value bytes is rendered in decimal and the results are concatenated.
			// For example, 01 02 03 04 05 06 gives "123456". This matches the digit encoding used
			// by setPinkey.
			pin=String.valueOf(temp[0])+String.valueOf(temp[1])+String.valueOf(temp[2])+String.valueOf(temp[3])+String.valueOf(temp[4])+String.valueOf(temp[5]);
		}
		return pin;
	}
	
	/**
	 * 设置蓝牙的pin码 
	 * @param pinkey 6个长度的数字字符串，范围是000000~999999
	 * @return true:设置成功  false：设置失败
	 */
	public boolean setPinkey(String pinkey){
		LogUtility_qcom.myLogDebug(TAG, "setPinkey");
		if(bluetoothReader==null)
			return false;
		// Rejects null and any length other than 6 before touching the link's payload, so only
		// six-character strings reach the encoder.
		if(pinkey==null||pinkey.length()!=6)
			return false;
		// Every character must be a digit according to StringUtility.isNum. Otherwise subtracting
		// 0x30 below would not give a value from 0 to 9.
		if(!StringUtility.isNum(pinkey))
			return false;
		byte[] Params = new byte[]{0x03,0x06,0,0,0,0,0,0};
		// Uses the platform default charset. For digits this yields one byte per character,
		// matching the six slots in Params.
		byte[] temp=pinkey.getBytes();
		// ASCII digits to their numeric values
		for(int i=0;i<temp.length;i++){
			temp[i]=(byte) (temp[i]-0x30);
		}
		// Places the six digit values after the id 0x03 and length 0x06. For example, "123456"
		// becomes 03 06 01 02 03 04 05 06.
		System.arraycopy(temp, 0, Params, 2, 6);
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setPinkey parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}
	
	/**
	 * 获取蓝牙的MAC地址 
	 * @return 蓝牙的MAC地址，格式 ： xx:xx:xx:xx:xx:xx
	 */
	public String getBluetoothMAC(){
		LogUtility_qcom.myLogDebug(TAG, "getBluetoothMAC");
		if(bluetoothReader==null)
			return null;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x05});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getBluetoothMAC Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return null;	

		LogUtility_qcom.myLogDebug(TAG,"getBluetoothMAC parse data="+StringUtility.bytesHexString(data));
		String mac=null;
		if(data.length>=2&&data[0]==0x05&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// The regex inserts a colon after every two hex characters except the last pair. For
			// example, "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6"; letter case comes from
			// bytes2HexString.
			mac=StringUtility.bytes2HexString(temp).replaceAll("(.{2})(?!$)", "$1:");
		}
		return mac;
	}
	
	/**
	 * 设置蓝牙的MAC地址
	 * @param mac_ 蓝牙的MAC地址，格式 ： xx:xx:xx:xx:xx:xx
	 * @return true：设置成功        false：设置失败
	 */
	public boolean setBluetoothMac(String mac_){
		LogUtility_qcom.myLogDebug(TAG, "setBluetoothMac="+mac_);
		if(bluetoothReader==null)
			return false;
		if(mac_==null||mac_.length()==0)
			return false;
		// Stripping colons means both "A1:B2:C3:D4:E5:F6" and "A1B2C3D4E5F6" are accepted.
		String mac=mac_.replace(":", "");
		
		// Twelve hex characters are exactly the six bytes copied into Params below. Any other
		// count is rejected.
		if(mac.length()!=12)
			return false;
		// Checked before hexStringToBytes so that only valid hex is converted.
		if(!StringUtility.isHexNumberRex(mac))
			return false;
		byte[] Params = new byte[]{0x05,0x06,0,0,0,0,0,0};
		byte[] temp=StringUtility.hexStringToBytes(mac);
		
		// Builds 05 06 followed by the six MAC bytes in the order they were written.
		System.arraycopy(temp, 0, Params, 2, 6);
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setBaudrate parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}


	/**
	 * 获取蓝牙的键盘输出方式
	 * @return -1：获取失败   否则为键盘输出方式
	 */
	public int getKeyboard(){
		LogUtility_qcom.myLogDebug(TAG, "getKeyboard");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x04});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getKeyboard Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;	

		LogUtility_qcom.myLogDebug(TAG,"getKeyboard parse data="+StringUtility.bytesHexString(data));
		int k=-1;
		if(data.length>=2&&data[0]==0x04&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Unsigned single byte, 0 to 255.
			k=temp[0]&0xff;
		}
		return k;
	}

	/**
	 * 设置蓝牙的键盘输出方式
	 * @param Keyboard_ 键盘输出方式
	 * @return true:设置成功  false：设置失败
	 */
	public boolean setKeyboard(int Keyboard_){
		LogUtility_qcom.myLogDebug(TAG, "setKeyboard="+Keyboard_);
		if(bluetoothReader==null)
			return false;
		// Only the low 8 bits of the mode are sent.
		byte[] Params = new byte[]{0x04,0x01,(byte) Keyboard_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setKeyboard parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}

	/**
	 * 获取设置HID键盘时的字符间隔时间
	 *
	 * @return -1：获取失败   否则为字符间隔时间
	 */
	public short getHidKeyboardCharInterval(){
		LogUtility_qcom.myLogDebug(TAG, "getHidKeyboardCharInterval");
		if(bluetoothReader==null)
			return -1;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x06});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return -1;

		LogUtility_qcom.myLogDebug(TAG,"getHidKeyboardCharInterval Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return -1;

		LogUtility_qcom.myLogDebug(TAG,"getHidKeyboardCharInterval parse data="+StringUtility.bytesHexString(data));
		if(data.length>=2&&data[0]==0x06&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Two value bytes joined big-endian. If only one byte is declared, Arrays.copyOfRange
			// pads temp[1] with zero. For example, a single byte 05 reads as 0x0500.
			int ret = (temp[0] & 0xff) << 8 | (temp[1] & 0xff);
			// The cast to short makes values above 0x7FFF negative. 0xFFFF returns -1, the same as
			// the failure value.
			return (short) ret;
		}
		return -1;
	}

	/**
	 * 设置HID键盘时的字符间隔时间
	 * @param charInterval_  字符间隔时间
	 * @return true:设置成功  false：设置失败
	 */
	public boolean setHidKeyboardCharInterval(short charInterval_){
		LogUtility_qcom.myLogDebug(TAG, "setHidKeyboardCharInterval="+charInterval_);
		if(bluetoothReader==null)
			return false;
		// Sent as two bytes big-endian. For example, 20 becomes 06 02 00 14.
		byte[] Params ={0x06,0x02,(byte) (charInterval_>>8),(byte) charInterval_};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setKeyboard parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}

	/**
	 * 删除已配对设备
	 */
	public boolean removeBondedBluetoothDevice(){
		LogUtility_qcom.myLogDebug(TAG, "removeBondedBluetoothDevice=");
		if(bluetoothReader==null)
			return false;
		// Command-style record: id 0x14 followed by two zero bytes, with no value from the caller.
		// The result depends only on parseSetBluetoothParamsData.
		byte[] Params = new byte[]{0x14,0,0};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"removeBondedBluetoothDevice parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}

	/**
	 * 恢复出厂设置
	 */
	public boolean restoreDefaultBluetoothParams(){
		LogUtility_qcom.myLogDebug(TAG, "restoreDefaultBluetoothParams=");
		if(bluetoothReader==null)
			return false;
		// Same shape as the unpairing request, using id 0x15.
		byte[] Params = new byte[]{0x15,0,0};
		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;
		LogUtility_qcom.myLogDebug(TAG,"restoreDefaultBluetoothParams Receive data="+StringUtility.bytesHexString(r.data));

		LogUtility_qcom.myLogDebug(TAG,"restoreDefaultBluetoothParams parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}


	/**
	 * 获取蓝牙支持的服务类型  <p>
	 * 1.支持串口服务类型 <p>
	 * 2.支持键盘服务类型
	 * @return 蓝牙支持的服务类型，获取失败返回null
	 */
	public BluetoothServices getSupportedServices(){
		LogUtility_qcom.myLogDebug(TAG, "getSupportedServices");
		if(bluetoothReader==null)
			return null;
		byte[] SendData=uhfProtocolParse.getBluetoothParamsSendData(new byte[] {0x0c});

		CommandResponse r = bluetoothReader.sendAndReceive(SendData,2000);
		if(r==null)
			return null;

		LogUtility_qcom.myLogDebug(TAG,"getSupportedServices Receive data="+StringUtility.bytesHexString(r.data));
		byte[] data=uhfProtocolParse.parseGetBluetoothParamsData(r.data);
		if(data==null)
			return null;

		// Created before the record check. If the check fails it is discarded and null is returned
		// instead.
		BluetoothServices services=new BluetoothServices();
		LogUtility_qcom.myLogDebug(TAG,"getSupportedServices parse data="+StringUtility.bytesHexString(data));
		if(data.length>=2&&data[0]==0x0c&&data[1]>0){
			byte[] temp=Arrays.copyOfRange(data, 2, 2+data[1]);
			// Only the first value byte is read, treated as a bit mask.
			int value=temp[0]&0xff;

			// Bit 0 marks the serial-port service and bit 1 the keyboard service. For example,
			// 0x03 sets both, 0x02 only keyboard and 0x01 only serial.
			boolean supportUsart = ((value&0x01)==1)?true:false ;
			services.setSupportSerialPortService(supportUsart);
			boolean supiportKeyboard = ((value&0x02)==2)?true:false ;
			services.setSupportKeyboardService(supiportKeyboard);
			return services;
		}
		return null;
	}

	/**
	 * Flag pair read and written by getSupportedServices and setSupportedServices. Both flags
	 * default to false.
	 */
	public static class BluetoothServices{
		private boolean supportSerialPortService;
		private boolean supportKeyboardService;
		public boolean isSupportSerialPortService() {
			return supportSerialPortService;
		}
		public boolean isSupportKeyboardService() {
			return supportKeyboardService;
		}
		public void setSupportSerialPortService(boolean supportSerialPortService) {
			this.supportSerialPortService = supportSerialPortService;
		}
		public void setSupportKeyboardService(boolean supportKeyboardService) {
			this.supportKeyboardService = supportKeyboardService;
		}
	}

	/**
	 * 设置蓝牙支持的服务类型
	 * @param bluetoothServices 蓝牙支持的服务类型
	 * @return true:设置成功  false：设置失败
	 */
	public boolean setSupportedServices(BluetoothServices bluetoothServices){
		LogUtility_qcom.myLogDebug(TAG, "bluetoothServices="+bluetoothServices);
		if(bluetoothReader==null)
			return false;

		if(bluetoothServices==null)
			return false;

		// A new byte array is zero-filled, so when neither flag is set the mask byte stays 0.
		byte[] Params = new byte[3];
		Params[0] = 0x0c;
		Params[1] = 2;
		// Builds the same bit mask that getSupportedServices decodes: keyboard contributes 0x02
		// and serial 0x01, so both give 0x03.
		if(bluetoothServices.isSupportKeyboardService()&&bluetoothServices.isSupportSerialPortService()){
			Params[2] = 0x03;
		}
		else if(bluetoothServices.isSupportKeyboardService()){
			Params[2] = 2;
		}
		else if(bluetoothServices.isSupportSerialPortService()){
			Params[2] = 1;
		}

		byte[] SendDate =  uhfProtocolParse.setBluetoothParamsSendData(Params);
		CommandResponse r = bluetoothReader.sendAndReceive(SendDate,2000);
		if(r==null)
			return false;

		LogUtility_qcom.myLogDebug(TAG,"setMinimumSendTime parse data="+StringUtility.bytesHexString(r.data));

		return uhfProtocolParse.parseSetBluetoothParamsData(r.data);
	}

}
