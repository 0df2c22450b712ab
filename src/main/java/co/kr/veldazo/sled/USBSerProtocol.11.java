package co.kr.veldazo.sled;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

// Sled reader protocol over USB serial: command dispatch, response threads,
// handler messages and barcode control.
class USBSerProtocol extends BaseSerialProtocol {
	private final static String TAG = USBSerProtocol.class.getSimpleName();
	public static boolean logEnabled = false;
	
	private UsbManager usbManager;
	private UsbDevice usbDevice;
	private Thread readThread;
	private AccessCmdTimeoutResponseThread accessCmdTimeoutThread;
	
	private final Object barcodeLock;
	
	/** Barcode related */
	private BarcodeResponseThread barcodeResponseThread;
	
	String customPattern;
	int count, customBank, customLength;

	private ConnectionManager bufferManager;

	/** Response threads */
	private SdResponseThread link;
	private AccessCmdResponseThreadE710 accessThread;
	private AccessCmdResponseWaitThread accessCmdThread;
	
	private String deviceId;
	
	protected int state;
	private String accessCmdState = null;
	int mode = 0;
	
	protected final SerialHandler handler = new SerialHandler(this);
	
	byte[] buffer;
	int bufferLength;

	/**
	 * Holds the settings for one channel: command code, length, count, timeout and chip type.
	 */
	class ChannelEntry {
		ChipType mode;
		int count;
		int length;
		int code;
		int timeout;

		ChannelEntry(int aCode, int aLength, int aCount, int aTimeout,
				ChipType aMode) {
			code = aCode;
			length = aLength;
			count = aCount;
			timeout = aTimeout;
			mode = aMode;
		}
	};
	
	/**
	 * Access command with one byte parameters.
	 * 
	 * @param cmd
	 * @return
	 */
	protected int processSdCommand(byte cmd) {
		
		Logger.log(3, false, TAG, "processSDCmd 1::cmd = " + cmd);
		
		if ( !isAvailable() ) {
			return -1;
		}
		
		AccessState.reset();
		AccessState.record(cmd);
		// Each command sets its expected response state and the response wait time in ms
		long resume = 2500;
		// Every accepted command sets an expected-response state before sending, and that state
		// has to match a case in isValidCommand, or the reply is rejected. The default wait is
		// 2500 ms; commands -31 to -27 keep it.
		switch (cmd) {
		// This command sends the four time bytes after the command byte and handles its own reply.
		// It never uses the resume value, so its response thread gets a wait of 0.
		case -128: {
			setState(65792, 0);
			byte[] timeBytes = getCurrentTimeBytes();
			int sent = queueWrite(new byte[] { cmd, timeBytes[0], timeBytes[1], timeBytes[2], timeBytes[3] });
			if (sent <= 0) {
				setState(0, getState2());
				return -1;
			}
			startSdResponseThread(0);
			if (getResponse() == null) {
				return -1;
			}
			return ByteUtils2.parseStatus(getResponse());
		}
		case -124:
			setState(65808, 0);
			resume = 10000;
			break;
		case -111:
			setState(66048, 0);
			resume = 0;
			break;
		case -96:
			setState(66448, 0);
			resume = 1000;
			break;
		case -77:
			// No bytes go to the reader here. The handler gets message 4 with arg1 89, the state
			// stays at 66640, and 0 is returned with no response wait.
			sendMessageToHandler(4, 89, 0, null);
			setState(66640, 0);
			return 0;
		case -75:
			setState(66672, 0);
			resume = 0;
			break;
		case -73:
			setState(66704, 0);
			resume = 0;
			break;
		case -31:
			setState(66160, 0);
			break;
		case -30:
			setState(66176, 0);
			break;
		case -29:
			setState(66192, 0);
			break;
		case -28:
			setState(66304, 0);
			break;
		case -27:
			setState(66320, 0);
			break;
		case 1:
			setState(65632, 0);
			resume = 0;
			break;
		case 2:
			setState(65648, 0);
			resume = 0;
			break;
		case 7:
			setState(65680, 0);
			resume = 0;
			break;
		case 8:
			setState(65584, 0);
			resume = 300;
			break;
		case 17:
			setState(65920, 0);
			resume = 0;
			break;
		case 18:
			setState(65936, 0);
			resume = 0;
			break;
		case 19:
			setState(65904, 0);
			resume = 0;
			break;
		case 20:
			setState(66064, 0);
			resume = 0;
			break;
		case 21:
			setState(66368, 0);
			resume = 0;
			break;
		case 22:
			setState(66384, 0);
			resume = 0;
			break;
		case 25:
			setState(66944, 0);
			resume = 0;
			break;
		case 28:
			setState(66592, 0);
			resume = 0;
			break;
		// Command 29 is rejected like an unknown command. The first state value is cleared and the
		// second is kept.
		case 29:
			setState(0, getState2());
			return -1;
		case 31:
			setState(67360, 0);
			resume = 0;
			break;
		case 112:
			setState(65552, 0);
			resume = 0;
			break;
		case 113:
			setState(65568, 0);
			resume = 0;
			break;

		default:
			setState(0, getState2());
			return -1;
		}
		
		// Send command
		int sent = sendByteWithPrefix(cmd);
		
		// A failed or empty write clears the pending state, so no response thread starts for a
		// command that never went out.
		if (sent<=0) {
			setState(0, getState2());
			return -1;
		}
		
		// This has to come after setState. The response thread only starts when getState2() is
		// non-zero, and this call blocks until the thread ends or its timeout plus 100 ms has
		// passed.
		startSdResponseThread(resume);
		
		Logger.log(3, false, TAG, "end processSDCmd 1");
		
		// Wait for the response
		if (getResponse() == null) {
			return -1;
		}
		int status = ByteUtils2.parseStatus(getResponse());
		
		// After command 112 succeeds, reload the settings.
		if (cmd == 112 && status == 0) {
			// Sleep 200 msec
			ByteUtils2.sleep(200);
			loadSettings();
		}
		
		return status;
	}

	/**
	 * Access command with two byte parameters.
	 * 
	 * @param cmd
	 * @param arg1
	 * @return
	 */
	protected int processSdCommandTwoBytes(byte cmd, byte arg1) {
		Logger.log(3, false, TAG, "processSDCmd 2");
		if (!isAvailable())
		{
			return -1;
		}

		AccessState.reset();
		AccessState.record(cmd);

		// Two-byte commands always start the response thread with a wait of 0.
		switch (cmd) {
		case -123:
			setState(65824, 0);
			break;
		case -122:
			setState(65840, 0);
			break;
		case -119:
			setState(65888, 0);
			break;
		case -117:
			setState(67344, 0);
			break;
		case -112:
			setState(65872, 0);
			break;
		case -109:
			setState(66336, 0);
			break;
		case -108:
			setState(66352, 0);
			break;
		case -106:
			setState(66576, 0);
			break;
		case -76:
			setState(66656, 0);
			break;
		case -74:
			setState(66688, 0);
			break;

		default:
			setState(0, getState2());
			return -1;
		}

		// Send command
		int sent = queueWrite(new byte[] { cmd,	arg1 });

		if (sent <= 0) {
			setState(0, getState2());
			return -1;
		}
		
		// Start read thread
		startSdResponseThread(0);
		
		Logger.log(3, false, TAG, "end processSDCmd 2");
		
		//Wait for the response
		if (getResponse() == null) {
			return -1;
		}
		
		int status = ByteUtils2.parseStatus(getResponse());
		return status;
	}

	/**
	 * Access command with data.
	 * 
	 * @param cmd
	 * @param params
	 * @return
	 */
	protected int processSdCommandWithData(byte cmd, byte[] params) {
		
		Logger.log(3, false, TAG, "processSDCmd 3");
		
		if ( !isAvailable() ) {
			return -1;
		}
		
		AccessState.reset();
		AccessState.record(cmd);

		
		switch (cmd) {
		case -72:
			setState(66816, 0);
			break;
		case -70:
			setState(66848, 0);
			break;
		case -68:
			setState(66880, 0);
			break;
		case -66:
			setState(66912, 0);
			// Each command in this group expects a reply state matching the same byte in
			// isValidCommand, for example -72 with 66816.
			break;

		default:
			setState(0, getState2());
			return -1;
		}

		// This local buffer hides the field of the same name. The frame is the command byte
		// followed by the params, so cmd -72 with params {1, 2} sends {-72, 1, 2}. Null params
		// send the command byte alone.
		byte[] buffer = null;
		
		if ( params != null ) {
			buffer = new byte[params.length + 1];
			buffer[0] = cmd;
			
			int j = 0;
			for ( int i = 0; i < params.length; ++i ) {
				buffer[++j] = params[i];
			}
		} else {
			buffer = new byte[] { cmd };
		}
		
		// Send command
		int sent = queueWrite(buffer);
		
		if (sent <= 0) {
			setState(0, getState2());
			return -1;
		}
		
		// Start read thread
		startSdResponseThread(0);
		
		Logger.log(3, false, TAG, "end processSDCmd 3");
		
		// Wait for response
		if (getResponse() == null) {
			return -1;
		}
		
		return ByteUtils2.parseStatus(getResponse());
	}

	/**
	 * Any previous settings thread is cancelled first. A new one is started and joined only while
	 * getState2() is non-zero.
	 */
	private synchronized void startIndySettingResponseThread(long msSleep) {
		
		Logger.log(3, false, TAG, "startIndySettingResponseThread");
		stopIndySettingResponseThread();
		if ( getState2() != 0 ) {
			
			indySettingThread = new IndySettingResponseThread(this, msSleep);
			indySettingThread.setName("IndySettingResponseThread");
			indySettingThread.start();
			
			try {
				if ( indySettingThread.isAlive() ) {
					indySettingThread.join(indySettingThread.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopIndySettingResponseThread() {
		Logger.log(3, false, TAG, "stopIndySettingResponseThread");
		
		if ( indySettingThread != null ) {
			indySettingThread.cancel();
			indySettingThread = null;
		}
	}
	
	/**
	 * This holds the object's monitor while it joins. Other synchronized start and stop methods
	 * wait until the response thread finishes or its timeout plus 100 ms runs out.
	 */
	private synchronized void startSdResponseThread(long msSleep) {
		Logger.log(3, false, TAG, "startSDResponseThread");
		stopSdResponseThread();
		if ( getState2() != 0 ) {
			
			link = new SdResponseThread(this, msSleep);
			link.setName("SDResponseThread");
			link.start();
			
			try {
				if ( link.isAlive() ) {
					link.join(link.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopSdResponseThread() {
		Logger.log(3, false, TAG, "stopSDResponseThread");
		
		if ( link != null ) {
			link.cancel();
			link = null;
		}
	}
	
	/**
	 * Any previous inventory-stop thread is cancelled before the new one is started and joined.
	 */
	private synchronized void startInvResponseThread(long msSleep) {
		Logger.log(3, false, TAG, "startINVResponseThread");
		stopInvResponseThread();
		if ( getState2() != 0 ) {
			
			invStopThread = new InventoryStopResponseThread(this, msSleep);
			invStopThread.setName("InventoryStopResponseThread");
			invStopThread.start();
			
			try {
				if ( invStopThread.isAlive() ) {
					invStopThread.join(invStopThread.getTimeout() + 100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void stopInvResponseThread() {
		Logger.log(3, false, TAG, "stopINVResponseThread");
		
		if ( invStopThread != null ) {
			invStopThread.cancel();
			invStopThread = null;
		}
	}
	
	/**
	 * The running flag is set before the check below, so a new thread starts only when getState2()
	 * is non-zero. Any old thread is cancelled and joined first. The new thread is not joined, so
	 * the caller returns at once.
	 */
	private synchronized void startAccessCmdResponseThreadE710(long ms) {
		setAccessRunning(true);
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710");
		
		if ( accessThread != null ) {
			
			accessThread.cancel();
			
			if ( accessThread.isAlive() ) {
				try {
					accessThread.join(accessThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessThread = null;
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThreadE710::GetState = " + getState2() + " ,getAccessCmdRunningState = " + isAccessCmdRunning());
		
		if ( getState2() != 0 && isAccessCmdRunning() ) {
			accessThread = new AccessCmdResponseThreadE710(this, ms);
			accessThread.setName("AccessCmdResponseThreadE710");
			accessThread.start();
		}
	}
	/**
	 * The running flag is cleared before the cancel. The caller then waits up to the thread's
	 * timeout plus 100 ms for it to end.
	 */
	private synchronized void stopAccessCmdResponseThreadE710() {
		
		setAccessRunning(false);
		
		Logger.log(3, false, TAG, "stopAccessCmdResponseThreadE710");
		
		if ( accessThread != null ) {
			
			accessThread.cancel();
			
			if ( accessThread.isAlive() ) {
				try {
					accessThread.join(accessThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessThread = null;
		}
	}
	
	/**
	 * Same order as the E710 variant: set the running flag, retire the old thread, then start a
	 * new one without waiting for it.
	 */
	private synchronized void startAccessCmdResponseThread(long ms) {
		setAccessRunning(true);
		Logger.log(3, false, TAG, "startAccessCmdResponseThread");
		
		if ( accessCmdThread != null ) {
			
			accessCmdThread.cancel();
			
			if ( accessCmdThread.isAlive() ) {
				try {
					accessCmdThread.join(accessCmdThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessCmdThread = null;
		}
		
		Logger.log(3, false, TAG, "startAccessCmdResponseThread::GetState=" + getState2() + " ,getAccessCmdRunningState=" + isAccessCmdRunning());
		if ( getState2() != 0 && isAccessCmdRunning()) {
			
			accessCmdThread = new AccessCmdResponseWaitThread(this, ms);
			accessCmdThread.setName("AccessCmdResponseThread");
			accessCmdThread.start();
		}
	}
	
	private synchronized void stopAccessCmdResponseThread() {
		
		setAccessRunning(false);
		
		Logger.log(3, false, TAG, "stopAccessCmdResponseThread");
		
		if ( accessCmdThread != null ) {
			
			accessCmdThread.cancel();
			
			if ( accessCmdThread.isAlive() ) {
				try {
					accessCmdThread.join(accessCmdThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessCmdThread = null;
		}
	}

	/**
	 * Unlike the other access starters, this does not set the running flag. It starts a thread
	 * only if an access command is already marked running.
	 */
	private synchronized void startAccessCmdTimeoutResponseThread(long msSleep) {
		
		Logger.log(3, false, TAG, "startAccessCmdTimeoutResponseThread");
		stopAccessCmdTimeoutResponseThread();
		
		if ( getState2() != 0 && isAccessCmdRunning()) {

			accessCmdTimeoutThread = new AccessCmdTimeoutResponseThread(this, msSleep);
			accessCmdTimeoutThread.setName("AccessCmdTimeoutResponseThread");
			accessCmdTimeoutThread.start();
		}
	}
	
	private synchronized void stopAccessCmdTimeoutResponseThread() {
		
		Logger.log(3, false, TAG, "stopAccessCmdTimeoutResponseThread");
		
		if ( accessCmdTimeoutThread != null ) {
			
			accessCmdTimeoutThread.cancel();
			
			if ( accessCmdTimeoutThread.isAlive() ) {
				try {
					accessCmdTimeoutThread.join(accessCmdTimeoutThread.getTimeout() + 100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			accessCmdTimeoutThread = null;
		}
	}
	
	@Override
	protected void sendMessageToHandler(int sledSdCommand, int arg1, int arg2, Object obj) {
		try {
			if (obj != null && ((String) obj).isEmpty())
				obj = null;

			if ( thirdPartyHandler != null ) {
				thirdPartyHandler.obtainMessage(sledSdCommand, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}
	
	@Override
	protected void postMessageToHandler(int sledSdCommand, int arg1, int arg2, Object obj) {
		try {
			if ( thirdPartyHandler != null ) {
				thirdPartyHandler.obtainMessage(sledSdCommand, arg1, arg2, obj).sendToTarget();
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}

	/**
	 * Same empty-String rule as sendMessageToHandler. The message is queued to arrive after the
	 * given number of milliseconds.
	 */
	protected void sendDelayedMessage(int sledBcCommand, int arg1, int arg2, Object obj, long ms) {
		
		Logger.log(3, false, TAG, "sendMessage");
		
		try {
			if (obj != null && ((String) obj).isEmpty())
				obj = null;

			if ( thirdPartyHandler != null ) {
				Logger.log(3, false, TAG, "sendMessage to Thirdpaty");
				thirdPartyHandler.sendMessageDelayed(
						thirdPartyHandler.obtainMessage(sledBcCommand, arg1, arg2, obj), ms);
			} else {
				Logger.log(3, false, TAG, "sendMessage::Handler is NULL!!!");
			}
		} catch (NullPointerException e) {
			Logger.log(0, true, TAG, "mHandler is null");
		}
	}

	private synchronized void startBcResponseThread(long msSleep) {
		
		Logger.log(3, true, TAG, "startBCResponseThread");
		stopBcResponseThread();
		
		// This checks getState() and not getState2(). The thread starts only in state 3, which
		// checkBcBarcodeStatus sets just before calling here.
		if ( getState() == 3 ) {
			
			barcodeResponseThread = new BarcodeResponseThread(this, msSleep);
			barcodeResponseThread.setName("BarcodeResponseThread");
			barcodeResponseThread.start();
		}
	}
	
	/**
	 * The old thread is cancelled without a join, so it may still be running briefly after the
	 * field is cleared.
	 */
	private synchronized void stopBcResponseThread() {
		
		Logger.log(3, true, TAG, "stopBCResponseThread");
		
		if(barcodeResponseThread != null){
			barcodeResponseThread.cancel();
		}
		

		barcodeResponseThread = null;
		
	}

	/**
	 * Returns true only when this call created the controller. In that case the controller is
	 * resumed and barcodeReady is reset, and no response thread starts. Otherwise the state is set
	 * to 3, the controller is paused and a response thread with a 200 ms wait is started, all
	 * under barcodeLock.
	 */
	protected boolean checkBcBarcodeStatus() {
		if (barcodeController == null) {
			Logger.log(3, true, TAG, "checkBCBarcodeStatus");
			barcodeController = new BarcodeController(context, this);
			barcodeController.initialize();
			barcodeController.resume(null);
			barcodeReady = false;
			return true;
		} else {
			Logger.log(3, true, TAG, "checkBCBarcodeStatus #1 => BARCODE "
					+ (getState() == 1 ? "OPEN_STATUS"
							: "CLOSE_STATUS"));
				
				synchronized (barcodeLock) {
					updateState(3);
					barcodeController.pause();
					startBcResponseThread(200);
				}
		}
		return false;
	}
	
	/**
	 * Creates, initializes and resumes the controller the first time only. It returns true when it
	 * did so and false when one already existed.
	 */
	protected boolean checkBcBarcodeAlive() {
		if (barcodeController == null) {
			Logger.log(3, true, TAG, "checkBCBarcodeAlive");
			barcodeController = new BarcodeController(context, this);
			barcodeController.initialize();
			barcodeController.resume(null);
			barcodeReady = false;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This does not call checkBcBarcodeAlive, so a press before the controller exists is logged
	 * and ignored.
	 */
	protected boolean barcodePressed() {
		Logger.log(3, false, TAG, "barcodePressed");
		
		if ( barcodeController != null ) {
			barcodeController.press();
			return true;
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return false;
	}

	/**
	 * The barcode accessors below create the controller on demand. They return -35, or "-35" for
	 * the String forms, when there is still no controller.
	 */
	protected boolean barcodeReleased(boolean isBeep) {
		Logger.log(3, false, TAG, "barcodeReleased");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			barcodeController.release(isBeep);
			return true;
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return false;
	}

	protected int barcodeGetParamInt(int code, String pass) {
		Logger.log(3, false, TAG, "barcodeGetParamInt");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getParamInt(code, pass);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}

	protected int barcodeSetParamStr(int code, String str, String pass) {
		Logger.log(3, false, TAG, "barcodeSetParamStr");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.setParamStr(code, str, pass);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}

	protected String barcodeGetParamStr(int code, String pass) {
		
		Logger.log(3, false, TAG, "barcodeGetParamStr");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getParamStr(code, pass);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return Integer.toString(-35);
	}

	protected int barcodeSetParameter(int code, String value) {
		Logger.log(3, false, TAG, "barcodeSetParameter");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.setParameter(code, value);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}

	protected String barcodeGetParameter(int code) {
		Logger.log(3, false, TAG, "barcodeGetParameter");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getParameter(code);
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return Integer.toString(-35);
	}

	protected int barcodeGetSupportedDevicesInfo() {
		Logger.log(3, false, TAG, "barcodeGetSupportedDevicesInfo");
		checkBcBarcodeAlive();
		if ( barcodeController != null ) {
			return barcodeController.getSupportedDevicesInfo();
		} else {
			Logger.log(2, true, TAG, "Barcode is not active state");
		}
		
		return -35;
	}
	
	/**
	 * Parameters 1 to 9 map to -48 through -40, so the code is param - 49. For example, 3 maps to
	 * -46. Any other value returns -1.
	 */
	private int mapBarcodeParamToCode(int param) {
		
		int code = -1;
		
		switch ( param ) {
		case 1:
			code = -48;
			break;
		case 2:
			code = -47;
			break;
		case 3:
			code = -46;
			break;
		case 4:
			code = -45;
			break;
		case 5:
			code = -44;
			break;
		case 6:
			code = -43;
			break;
		case 7:
			code = -42;
			break;
		case 8:
			code = -41;
			break;
		case 9:
			code = -40;
			break;
		}
		
		return code;
	}
	
	
	// Checks that the response command byte matches the command expected in the given state.
	private boolean isValidCommand(int state, byte ccmd) {
		ccmd = (byte) (ccmd & 0xFF);
		boolean result = false;
		switch(state){
		case 65552: if (ccmd == 112) result = true; break;
		case 65568: if (ccmd == 113) result = true; break;
		case 65584: if (ccmd == 8) result = true; break;
		case 65616: if (ccmd == 0) result = true; break;
		case 65632: if (ccmd == 1) result = true; break;
		case 65648: if (ccmd == 2) result = true; break;
		case 65664: if (ccmd == 3) result = true; break;
		case 65680: if (ccmd == 7) result = true; break;
		case 65792: if (ccmd == -128) result = true; break;
		case 65808: if (ccmd == -124) result = true; break;
		case 65824: if (ccmd == -123) result = true; break;
		case 65840: if (ccmd == -122) result = true; break;
		case 65856: if (ccmd == 16) result = true; break;
		case 65872: if (ccmd == -112) result = true; break;
		case 65888: if (ccmd == -119) result = true; break;
		case 65904: if (ccmd == 19) result = true; break;
		case 65920: if (ccmd == 17) result = true; break;
		case 65936: if (ccmd == 18) result = true; break;
		case 66048: if (ccmd == -111) result = true; break;
		case 66064: if (ccmd == 20) result = true; break;
		case 66080: if (ccmd == 9) result = true; break;
		case 66112: if (ccmd == -15) result = true; break;
		case 66128: if (ccmd == -14) result = true; break;
		case 66144: if (ccmd == -13) result = true; break;
		case 66160: if (ccmd == -31) result = true; break;
		case 66176: if (ccmd == -30) result = true; break;
		case 66192: if (ccmd == -29) result = true; break;
		case 66304: if (ccmd == -28) result = true; break;
		case 66320: if (ccmd == -27) result = true; break;
		case 66336: if (ccmd == -109) result = true; break;
		case 66352: if (ccmd == -108) result = true; break;
		case 66368: if (ccmd == 21) result = true; break;
		case 66384: if (ccmd == 22) result = true; break;
		case 66400: if (ccmd == 23) result = true; break;
		case 66416: if (ccmd == 6) result = true; break;
		case 66432: if (ccmd == -125) result = true; break;
		case 66448: if (ccmd == -96) result = true; break;
		case 66560: if (ccmd == 24) result = true; break;
		case 66576: if (ccmd == -106) result = true; break;
		case 66592: if (ccmd == 28) result = true; break;
		// These states accept any response command byte.
		case 66608:
		case 66624:
		case 2097152:
			result = true;
			break;
		case 66640: if (ccmd == -77) result = true; break;
		case 66656: if (ccmd == -76) result = true; break;
		case 66672: if (ccmd == -75) result = true; break;
		case 66688: if (ccmd == -74) result = true; break;
		case 66704: if (ccmd == -73) result = true; break;
		case 66816: if (ccmd == -72) result = true; break;
		case 66832: if (ccmd == -71) result = true; break;
		case 66848: if (ccmd == -70) result = true; break;
		case 66864: if (ccmd == -69) result = true; break;
		case 66880: if (ccmd == -68) result = true; break;
		case 66896: if (ccmd == -67) result = true; break;
		case 66912: if (ccmd == -66) result = true; break;
		case 66928: if (ccmd == -65) result = true; break;
		case 66944: if (ccmd == 25) result = true; break;
		case 67088: if (ccmd == 64) result = true; break;
		case 67104: if (ccmd == 65) result = true; break;
		case 67120: if (ccmd == 66) result = true; break;
		case 67136: if (ccmd == 67) result = true; break;
		case 67152: if (ccmd == 68) result = true; break;
		case 67168: if (ccmd == 69) result = true; break;
		case 67184: if (ccmd == 70) result = true; break;
		case 67200: if (ccmd == 71) result = true; break;
		case 67216: if (ccmd == 72) result = true; break;
		case 67328: if (ccmd == 75) result = true; break;
		case 67344: if (ccmd == -117) result = true; break;
		case 67360: if (ccmd == 31) result = true; break;
		case 67376: if (ccmd == -46) result = true; break;
		case 67392: if (ccmd == -47) result = true; break;
		case 67408: if (ccmd == -45) result = true; break;
		case 67424: if (ccmd == -44) result = true; break;
		// A state with no case here rejects every response, and the rejection is logged.
		default:{
			break;
		}
	}
		if(!result) Logger.log(3, false, TAG, "invalidCommand result = " + result + " state = " + describeCommand(state) + " ccmd = " + ccmd);
		return result;
	}
}
