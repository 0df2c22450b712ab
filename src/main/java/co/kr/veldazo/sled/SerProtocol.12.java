package co.kr.veldazo.sled;
import android.net.Uri;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

/**
 * Serial-link protocol whose update and register-write calls each start a named worker thread and
 * return at once. They return -1 when not available, -13 when the file or Uri cannot be opened,
 * and 0 once the worker is started. The outcome arrives later through messages.
 */
class SerProtocol extends BaseProtocol {

	protected final SerialHandler handler = new SerialHandler(this);

	int maxRetries = 2;

	private static final String TAG = SerProtocol.class.getSimpleName();

	int mode = 0;

	int customLength;
	int responseCode;
	String customData;

	/**
	 * Writes the LBT and RF mode OEM registers on a worker thread. It posts 57 with 0 or -1 for
	 * the begin step, then sends 59 with 0 only if begin, write and end all succeed.
	 */
	protected int writeLBTAndRFMode4OemReg() {
		DebugLog.log(3, false, TAG, "indyWriteLBTAndRFMode4OemReg");

		if(!isAvailable()) return -1;

		Thread t = new Thread() {
			@Override
			public void run() {
				RFOemRegUtils util_rf = new RFOemRegUtils(SerProtocol.this);
				boolean isOemRegBegin = util_rf.writeOemRegBegin();

				boolean isWriteRegRFMode = false;
				boolean isOemRegEnd = false;

				setReady(true);

				if(isOemRegBegin) {
					postMessage(0, 57, 0, null);

					isWriteRegRFMode = util_rf.writeLBTAndRFMode4OemReg();
				}
				else
					postMessage(0, 57, -1, null);

				// The end step runs even when begin failed, so every started sequence is closed
				// before the result is reported.
				isOemRegEnd = util_rf.writeOemRegEnd();
				// The register read comes after the end step and before ready is cleared, so it
				// sees the state left by the write.
				getRegSetting2(0x24);
				setReady(false);

				// The result is success only if all three steps succeeded. A failed begin leaves
				// the write flag false, so it reports -1.
				if(isOemRegBegin && isWriteRegRFMode && isOemRegEnd)
					sendMessageToHandler(0, 59, 0, null, 1 * 1000);
				else
					sendMessageToHandler(0, 59, -1, null, 1 * 1000);
			}
		};

		t.setName("indyWriteLBTAndRFMode4OemReg");
		t.start();

		return 0;
	}

	/**
	 * Same sequence as writeLBTAndRFMode4OemReg, but it writes the LBT offset registers instead of
	 * the RF mode.
	 */
	protected int writeLBTOemRegInit() {
		DebugLog.log(3, false, TAG, "indyWriteLBTOemRegInit");

		if(!isAvailable()) return -1;

		Thread t = new Thread() {
			@Override
			public void run() {
				RFOemRegUtils util_rf = new RFOemRegUtils(SerProtocol.this);
				boolean isOemRegBegin = util_rf.writeOemRegBegin();
				boolean isWriteRegLBTOffset = false;
				boolean isOemRegEnd = false;

				setReady(true);

				if(isOemRegBegin) {
					postMessage(0, 57, 0, null);

					isWriteRegLBTOffset = util_rf.writeLBTOemRegInit();
				}
				else
					postMessage(0, 57, -1, null);

				isOemRegEnd = util_rf.writeOemRegEnd();
				getRegSetting2(0x24);
				setReady(false);

				if(isOemRegBegin && isWriteRegLBTOffset && isOemRegEnd)
					sendMessageToHandler(0, 59, 0, null, 1 * 1000);
				else
					sendMessageToHandler(0, 59, -1, null, 1 * 1000);

			}
		};

		t.setName("indyWriteLBTOemRegInit");
		t.start();

		return 0;
	}

	/**
	 * Writes the DYN profile on a worker thread. It posts 53 for the begin step and sends 55 with
	 * the overall result.
	 */
	protected int updateDYNProfile() {
		DebugLog.log(3, false, TAG, "indyUpdateDYNProfile");

		if(!isAvailable()) return -1;

		Thread t = new Thread() {
			@Override
			public void run() {
				DynProfileUpdater dynUpdater = new DynProfileUpdater(SerProtocol.this);

				boolean isDYNUpdateBegin = dynUpdater.beginUpdate();
				boolean isDYNUpdated = false;
				boolean isDYNUpdateEnd = false;

				setReady(true);

				if(isDYNUpdateBegin) {
					postMessage(0, 53, 0, null);

					isDYNUpdated = dynUpdater.writeProfile();
				}
				else
					postMessage(0, 53, -1, null);

				// The end step always runs, whatever begin and write returned.
				isDYNUpdateEnd = dynUpdater.endUpdate();
				setReady(false);

				if(isDYNUpdateBegin && isDYNUpdated && isDYNUpdateEnd)
					sendMessageToHandler(0, 55, 0, null, 1 * 1000);
				else
					sendMessageToHandler(0, 55, -1, null, 1 * 1000);
			}
		};

		t.setName("indyUpdateDYNProfile");
		t.start();

		return 0;
	}

	/**
	 * Firmware update from a file path that also refreshes the DYN profile first. The message
	 * codes are 66 and 68 when isMCUUpdate is set, otherwise 48 and 50.
	 */
	protected int updateFWWithDYN(final String filePath, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFWWithDYN 1");

		if(!isAvailable()) return -1;

		final File f = new File(filePath);
		if(!f.exists())
			return -13;

		String tmp_appfw = null;

		// The current firmware version is read on the calling thread, before the worker starts, so
		// the worker can capture it as a final value. For a protocol version other than 1 or 2 it
		// stays null.
		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;
			case 2:
				tmp_appfw = processStringCmd((byte) 0); //read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				// Ready is set before the DYN refresh, so the refresh and the whole firmware
				// sequence run in the ready state.
				setReady(true);

				updateDynProfileInternal();

				boolean isFwUpdateBegin = updater.beginUpdate(filePath);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(filePath);
				} else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();

				setReady(false);

				// Success goes through sendMessageToHandler with a 2 * 1000 value. Failure is
				// posted straight away with -1.
				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				} else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFWWithDYN 1");
		t.start();

		return 0;
	}

	/**
	 * Same as updateFWWithDYN, but the image is read from a content Uri through the context.
	 */
	protected int updateFWWithDYNFromUri(final Uri uri, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFWWithDYN 2");

		if(!isAvailable()) return -1;

		InputStream is = null;

		// The stream is opened only to check that the Uri resolves. A failure to open it is logged
		// and reported as -13.
		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		String tmp_appfw = null;

		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;
			case 2:
				tmp_appfw = processStringCmd((byte) 0);//read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				setReady(true);

				updateDynProfileInternal();

				boolean isFwUpdateBegin = updater.beginUpdate(context, uri);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(context, uri);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();

				setReady(false);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFWWithDYN 2");
		t.start();

		return 0;
	}

	/**
	 * Firmware update from a file path without the DYN refresh.
	 */
	protected int updateFW(final String filePath, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFW 1");

		if(!isAvailable()) return -1;

		final File f = new File(filePath);
		if(!f.exists())
			return -13;

		String tmp_appfw = null;

		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0);//read FW version
				break;
			case 2:
				tmp_appfw = processStringCmd((byte) 0);//read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				// The worker pauses 900 ms before starting the update.
				ThreadUtil.sleep(900L);

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				boolean isFwUpdateBegin = updater.beginUpdate(filePath);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;
				// Here ready is set after beginUpdate, unlike the DYN variant, where it is set
				// before.
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(filePath);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();

				setReady(false);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFW 1");
		t.start();

		return 0;
	}

	/**
	 * Updates firmware from the MCU entry of a package file and reports the result to callback.
	 * That callback runs on the worker thread, and only when an MCU entry exists.
	 */
	protected int updatePackageMCUFW(final String packagePath, List<PkgEntryInfo> pkgList, final boolean isDynUpdate, final boolean isMCUUpdate,
									 final UpdateCallbackOld callback) {
		DebugLog.log(3, false, TAG, "UpdatePackageMCUFW");

		if(!isAvailable())
			return -1;

		try {
			File f = new File(packagePath);
			if(!f.exists()) {
				return -13;
			}

			// Opening the stream confirms that the existing file is readable. A
			// FileNotFoundException maps to -13.
			FileInputStream fis = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			return -13;
		}

		final PkgEntryInfo entry = findPkgEntryByType(pkgList, "MCU");
		// A package with no MCU entry is not an error. onComplete is called at once on the calling
		// thread and 0 is returned without starting a worker.
		if(entry == null) {
			DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::MCU Pkg is null");
			callback.onComplete(packagePath, pkgList);

			return 0;
		}

		DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::pkg = " + entry.toString());

		String tmp_appfw = null;

		switch(getProtocolVersion()) {
			case 1 :
				tmp_appfw = processSdCommandString((byte) 0);//read FW version
				break;
			case 2 :
				tmp_appfw = processStringCmd((byte) 0);//read FW version
				break;
		}

		DebugLog.log(3, true, TAG, "@@UpdatePackageMCUFW::finalFirmwareVersion = " + tmp_appfw);

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				ThreadUtil.sleep(900L);

				boolean isFwUpdateBegin = false;
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);

				// Begin and write both take the entry's start offset and size, so only that slice
				// of the package is used.
				isFwUpdateBegin = updater.beginPackageUpdate(context, packagePath, entry.getFWStratOffset(), entry.getFWSize());
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writePackageFirmware(context, packagePath, entry.getFWStratOffset(), entry.getFWSize());
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endPackageUpdate();
				setReady(false);

				DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::FW result::start = " + isFwUpdateBegin + " ,result = " + isFwUpdated + " ,endResult = " + isFwUpdateEnd);

				// The success message uses 10 * 1000 rather than the 2 * 1000 of the plain
				// updates. It is sent before onComplete.
				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 10 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 10 * 1000);

					callback.onComplete(packagePath, pkgList);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);

					// On any failed step, the failure message is posted before onError is called.
					callback.onError("MCU update fail!");
				}
			}
		};

		t.setName("UpdatePackageMCUFW");
		t.start();

		return 0;
	}

	/**
	 * Uri form of updatePackageMCUFW. Its callback receives the Uri instead of the path.
	 */
	protected int updatePackageMCUFWFromUri(final Uri uri, List<PkgEntryInfo> pkgList, final boolean isDynUpdate, final boolean isMCUUpdate,
											final UpdateCallback callback) {
		DebugLog.log(3, false, TAG, "UpdatePackageMCUFW");

		if(!isAvailable()) return -1;

		InputStream is = null;

		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		final PkgEntryInfo entry = findPkgEntryByType(pkgList, "MCU");
		if(entry == null) {
			DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::MCU Pkg is null");
			callback.onComplete(uri, pkgList);

			return 0;
		}

		DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::pkg = " + entry.toString());

		String tmp_appfw = null;

		switch(getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;

			case 2:
				tmp_appfw = processStringCmd((byte) 0); //read FW version
				break;
		}

		DebugLog.log(3, true, TAG, "@@UpdatePackageMCUFW::finalFirmwareVersion = " + tmp_appfw);

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				ThreadUtil.sleep(900L);

				boolean isFwUpdateBegin = false;
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				isFwUpdateBegin = updater.beginPackageUpdate(context, uri, entry.getFWStratOffset(), entry.getFWSize());
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writePackageFirmware(context, uri, entry.getFWStratOffset(), entry.getFWSize());
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endPackageUpdate();
				setReady(false);

				DebugLog.log(3, true, TAG, "@UpdatePackageMCUFW::startResult = " + isFwUpdateBegin + " ,result = " + isFwUpdated + " ,endResult = " + isFwUpdateEnd);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 10 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 10 * 1000);

					callback.onComplete(uri, pkgList);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);

					callback.onError("MCU update fail!");
				}
			}
		};

		t.setName("UpdatePackageMCUFW");
		t.start();

		return 0;
	}

	/**
	 * Uri form of updateFW, with the same 900 ms pause and the same message codes.
	 */
	protected int updateFWFromUri(final Uri uri, final boolean isDynUpdate, final boolean isMCUUpdate) {
		DebugLog.log(3, false, TAG, "sledUpdateFW 2");

		if(!isAvailable()) return -1;

		InputStream is = null;

		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		String tmp_appfw = null;

		switch (getProtocolVersion()) {
			case 1:
				tmp_appfw = processSdCommandString((byte) 0); //read FW version
				break;

			case 2:
				tmp_appfw = processStringCmd((byte) 0); //read FW version
				break;
		}

		final String version = tmp_appfw;

		Thread t = new Thread() {
			@Override
			public void run() {
				ThreadUtil.sleep(900L);

				FirmwareUpdater updater = new FirmwareUpdater(SerProtocol.this, version, isDynUpdate, isMCUUpdate);
				boolean isFwUpdateBegin = updater.beginUpdate(context, uri);
				boolean isFwUpdated = false;
				boolean isFwUpdateEnd = false;
				setReady(true);

				if(isFwUpdateBegin) {
					if(isMCUUpdate)
						postMessage(1, 66, 0, null);
					else
						postMessage(1, 48, 0, null);

					isFwUpdated = updater.writeFirmware(context, uri);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 66, -1, null);
					else
						postMessage(1, 48, -1, null);
				}

				isFwUpdateEnd = updater.endUpdate();
				setReady(false);

				if(isFwUpdateBegin && isFwUpdated && isFwUpdateEnd) {
					if(isMCUUpdate)
						sendMessageToHandler(1, 68, 0, null, 2 * 1000);
					else
						sendMessageToHandler(1, 50, 0, null, 2 * 1000);
				}
				else {
					if(isMCUUpdate)
						postMessage(1, 68, -1, null);
					else
						postMessage(1, 50, -1, null);
				}
			}
		};

		t.setName("sledUpdateFW 2");
		t.start();

		return 0;
	}

	/**
	 * Firmware upgrade from a file path. It posts 23 for the begin step and sends 25 with the
	 * overall result. Both outcomes use 4 * 1000.
	 */
	protected int upgradeFW(final String filePath) {
		DebugLog.log(3, false, TAG, "indyUpgradeFW 1");

		if(!isAvailable()) return -1;

		final File f = new File(filePath);
		if(!f.exists())
			return -13;// success = 0 // cannot find file = -13

		Thread t = new Thread() {
			@Override
			public void run() {
				ThreadUtil.sleep(900L);

				FirmwareUpgradeUtils upgradeUtil = new FirmwareUpgradeUtils(SerProtocol.this);
				boolean isUpgradeBegin = upgradeUtil.beginUpgrade();
				boolean isUpgraded = false;
				boolean isUpgradeEnd = false;

				setReady(true);

				if(isUpgradeBegin) {
					postMessage(0, 23, 0, null);

					isUpgraded = upgradeUtil.upgrade(filePath);
				}
				else
					postMessage(0, 23, -1, null);

				// The end step always runs, followed by the register read, before ready is
				// cleared.
				isUpgradeEnd = upgradeUtil.endUpgrade();
				getRegSetting2(0x24);
				setReady(false);

				if(isUpgradeBegin && isUpgraded && isUpgradeEnd)
					sendMessageToHandler(0, 25, 0, null, 4 * 1000);
				else
					sendMessageToHandler(0, 25, -1, null, 4 * 1000);
			}
		};

		t.setName("indyUpdateFW 1");
		t.start();

		return 0;
	}

	/**
	 * Uri form of upgradeFW. The Uri is opened once up front only to check that it resolves.
	 */
	protected int upgradeFWFromUri(final Uri uri) {
		DebugLog.log(3, false, TAG, "indyUpgradeFW 2");

		if(!isAvailable()) return -1;

		InputStream is = null;

		try {
			is = context.getContentResolver().openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if(is == null)
			return -13;

		Thread t = new Thread() {
			@Override
			public void run() {
				ThreadUtil.sleep(900L);

				FirmwareUpgradeUtils upgradeUtil = new FirmwareUpgradeUtils(SerProtocol.this);
				boolean isUpgradeBegin = upgradeUtil.beginUpgrade();
				boolean isUpgraded = false;
				boolean isUpgradeEnd = false;

				setReady(true);

				if(isUpgradeBegin) {
					postMessage(0, 23, 0, null);

					isUpgraded = upgradeUtil.upgrade(context, uri);
				}
				else
					postMessage(0, 23, -1, null);

				isUpgradeEnd = upgradeUtil.endUpgrade();
				getRegSetting2(0x24);
				setReady(false);

				if(isUpgradeBegin && isUpgraded && isUpgradeEnd)
					sendMessageToHandler(0, 25, 0, null, 4 * 1000);
				else
					sendMessageToHandler(0, 25, -1, null, 4 * 1000);
			}
		};

		t.setName("indyUpdateFW 2");
		t.start();

		return 0;
	}

}
