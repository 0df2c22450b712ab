package co.kr.veldazo.sled;
import android.os.Handler;

/**
 * Each command runs the same guard chain, then dispatches on protocol.getModuleType(). Type 1 uses
 * the base protocol calls, type 2 the E710 calls, and any other type returns -1.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
	private static final String TAG = BTReader.class.getSimpleName();

	private boolean initialized = false;
	private BTProtocol protocol;

	private InventoryState inventoryState;

	private Handler handler;

	private static BTReader instance = null;

	@Override
	public int RF_SetInventorySessionTarget(int RFInvSessionTarget) {
		DebugLog.log(3, true, TAG, "RF_SetInventorySessionTarget");

		// Only 0 and 1 are accepted. The value goes to the module as a decimal string, so 1 is
		// sent as "1".
		if (RFInvSessionTarget > 1 || RFInvSessionTarget < 0) {
			DebugLog.log(0, true, TAG,
					"RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
			return -3;
		}
		// The guards run in a fixed order, so the first failing one decides the code. Bluetooth
		// off gives -15, not connected -5, checkCondition false -7, blocked or busy -4, and
		// hotswap -37. Reordering them changes what callers see when several conditions fail at
		// once.
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		// Both module types use the same config id 25 for the session target.
		switch (protocol.getModuleType()) {
			case 1:
				return protocol.setConfig(25, Integer.toString(RFInvSessionTarget));
			case 2:
				return protocol.setConfigE710(25, Integer.toString(RFInvSessionTarget), null, null, null);
			default:
				return -1;
		}
	}

	@Override
	public int RF_GetSelectionFlag() {
		DebugLog.log(3, true, TAG, "RF_GetSelectionFlag");

		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		switch (protocol.getModuleType()) {
			case 1:
				String flag = protocol.getConfig(39);
				// An empty string from getConfig is the failure case and maps to -1 before any
				// parsing. The E710 path returns getConfigE710's result unchanged.
				if ("".equals(flag)) {
					return -1;
				}
				return ByteUtils2.toInt(flag);
			case 2:
				return protocol.getConfigE710(39);
			default:
				return -1;
		}
	}

	@Override
	public int RF_SetSelectionFlag(int RFSelectionFlag) {
		DebugLog.log(3, true, TAG, "RF_SetSelectionFlag");

		// Only 1 to 3 is accepted, written under config id 39, the same id that
		// RF_GetSelectionFlag reads.
		if (RFSelectionFlag < 1 || RFSelectionFlag > 3) {
			DebugLog.log(0, true, TAG,
					"RFSelectionType range = SDConsts.RFSelectionFlag.ALL ~ SDConsts.RFSelectionFlag.ASSERTED");
			return -3;
		}
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		switch (protocol.getModuleType()) {
			case 1:
				return protocol.setConfig(39, Integer.toString(RFSelectionFlag));
			case 2:
				return protocol.setConfigE710(39, Integer.toString(RFSelectionFlag), null, null, null);
			default:
				return -1;
		}
	}

	@Override
	public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC) {
		DebugLog.log(3, true, TAG, "RF_PerformInventory");

		// The short form always runs without EPC decoding.
		return RF_PerformInventory(turboMode, enableSelection, ignorePC, false);
	}

	@Override
	public int RF_PerformInventory(boolean turboMode, boolean enableSelection, boolean ignorePC, boolean isEPCDecode) {
		DebugLog.log(3, true, TAG, "RF_PerformInventoryWithEPCDecoder");

		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		// Inventory commands also require RFID mode, and return -6 only after all the connection
		// guards have passed.
		if (!isRFIDMode()) {
			return -6;
		}

		// epcDecode is a field on the protocol object and persists between calls. Each inventory
		// start therefore sets it, and the other variants force it to false so an earlier decode
		// setting does not carry over.
		protocol.epcDecode = isEPCDecode;
		switch (protocol.getModuleType()) {
			case 1:
				// A result of 7 or less aborts with -12 before the inventory state or the
				// selection is touched.
				if (processSDCmd((byte) 1) <= 7) {
					return -12;
				}
				// The state object is created on first use and reset on every later start. Reset
				// happens before the selection is applied, so a start that fails afterwards still
				// leaves the state cleared.
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applyInventorySelection(enableSelection, 18)) {
					return -1;
				}
				// The result of setInventoryOption is not checked here, while the E710 path aborts
				// with -1 when setInventoryOptionE710 fails.
				protocol.setInventoryOption(false);
				return protocol.startInventory(turboMode, ignorePC, false, false, false, false);
			case 2:
				if (processSDCmdE710((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applySelectionE710(enableSelection, 18)) {
					return -1;
				}
				if (!protocol.setInventoryOptionE710(false)) {
					return -1;
				}
				return protocol.startInventoryE710(turboMode, ignorePC, false, false, false, false);
			default:
				return -1;
		}
	}

	@Override
	public int RF_PerformInventoryWithRssiLimitation(boolean turboMode, boolean enableSelection, boolean ignorePC,
			int rssiLimitation) {
		DebugLog.log(3, true, TAG, "RF_PerformInventoryWithRssiLimitation");

		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		if (!isRFIDMode()) {
			return -6;
		}

		protocol.epcDecode = false;
		switch (protocol.getModuleType()) {
			case 1:
				if (processSDCmd((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applyInventorySelection(enableSelection, 18)) {
					return -1;
				}
				// rssiLimitation is passed on without a range check, and no inventory option call
				// is made before this start.
				return protocol.startRssiLimitedInventory(turboMode, ignorePC, rssiLimitation);
			case 2:
				if (processSDCmdE710((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applySelectionE710(enableSelection, 18)) {
					return -1;
				}
				return protocol.startRssiLimitedInventoryE710(turboMode, ignorePC, rssiLimitation);
			default:
				return -1;
		}
	}

	@Override
	public int RF_PerformInventoryWithPhaseFreq(boolean turboMode, boolean enableSelection, boolean ignorePC) {
		DebugLog.log(3, true, TAG, "RF_PerformInventoryWithPhaseFreq");

		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		if (!isRFIDMode()) {
			return -6;
		}

		protocol.epcDecode = false;
		switch (protocol.getModuleType()) {
			case 1:
				if (processSDCmd((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applyInventorySelection(enableSelection, 18)) {
					return -1;
				}
				protocol.setInventoryOption(false);
				// Compared with RF_PerformInventory, the last two start flags are true here.
				return protocol.startInventory(turboMode, ignorePC, false, false, true, true);
			case 2:
				if (processSDCmdE710((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applySelectionE710(enableSelection, 18)) {
					return -1;
				}
				if (!protocol.setInventoryOptionE710(false)) {
					return -1;
				}
				return protocol.startInventoryE710(turboMode, ignorePC, false, false, true, true);
			default:
				return -1;
		}
	}

	@Override
	public int RF_PerformInventoryWithLocating(boolean turboMode, boolean enableSelection, boolean ignorePC) {
		DebugLog.log(3, true, TAG, "RF_PerformInventoryWithLocating");

		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		if (!isRFIDMode()) {
			return -6;
		}

		protocol.epcDecode = false;
		switch (protocol.getModuleType()) {
			case 1:
				if (processSDCmd((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applyInventorySelection(enableSelection, 18)) {
					return -1;
				}
				protocol.setInventoryOption(false);
				// Compared with RF_PerformInventory, the fourth start flag is true here.
				return protocol.startInventory(turboMode, ignorePC, false, true, false, false);
			case 2:
				if (processSDCmdE710((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (!protocol.applySelectionE710(enableSelection, 18)) {
					return -1;
				}
				if (!protocol.setInventoryOptionE710(false)) {
					return -1;
				}
				return protocol.startInventoryE710(turboMode, ignorePC, false, true, false, false);
			default:
				return -1;
		}
	}

	@Override
	public int RF_PerformInventoryForLocating(String epc) {
		DebugLog.log(3, true, TAG, "RF_PerformInventoryForLocating");

		// The EPC must be non-null, non-empty, of even length and at most 64 characters, otherwise
		// -3 is returned before any connection check.
		if (epc == null || epc.length() == 0 || epc.length() % 2 != 0
				|| epc.length() > 64) {
			return -3;
		}
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		if (!isRFIDMode()) {
			return -6;
		}

		protocol.epcDecode = false;
		switch (protocol.getModuleType()) {
			case 1:
				if (processSDCmd((byte) 1) <= 7) {
					return -12;
				}

				// On module type 1, settings are synced before the selection is built. A non-zero
				// result aborts with -1, and the log reason number (1, 2 or 3) tells which step
				// failed.
				int state = syncSettings(true);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 1 = " + state);
					return -1;
				}

				// select only the tag whose EPC matches the target
				SelectionCriterias selectionCriteria = new SelectionCriterias();
				// The criterion length is 4 per EPC character, so a 24-character EPC gives 96.
				state = selectionCriteria.makeCriteria(1, epc, 4, 4 * epc.length(), 0);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 2 = " + state);
					return -1;
				}

				state = RF_SetSelection(selectionCriteria);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 3 = " + state);
					return -1;
				}

				if (!protocol.applyInventorySelection(true, 18)) {
					return -1;
				}
				protocol.setInventoryOption(false);
				// Turbo mode is always off and ignorePC always on here, whatever the caller used
				// for earlier inventories.
				return protocol.startInventory(false, true, true, false, false, false);
			case 2:
				if (processSDCmdE710((byte) 1) <= 7) {
					return -12;
				}

				selectionCriteria = new SelectionCriterias();
				state = selectionCriteria.makeCriteria(1, epc, 4, 4 * epc.length(), 0);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 2 = " + state);
					return -1;
				}

				state = RF_SetSelection(selectionCriteria);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 3 = " + state);
					return -1;
				}

				if (!protocol.applySelectionE710(true, 18)) {
					return -1;
				}
				if (!protocol.setInventoryOptionE710(false)) {
					return -1;
				}
				return protocol.startInventoryE710(false, true, true, false, false, false);
			default:
				return -1;
		}
	}

	@Override
	public int RF_StopInventory() {
		DebugLog.log(3, true, TAG, "RF_StopInventory");

		// Unlike the other commands, every precondition failure here returns the same -1.
		if (!BT_IsEnabled()) {
			return -1;
		}
		if (!isReaderAvailable()) {
			return -1;
		}
		if (!isBTObjectAvailable()) {
			return -1;
		}
		if (!isBTConnected()) {
			return -1;
		}
		switch (protocol.getModuleType()) {
			case 1:
				int ret = protocol.stopInventory();
				if (ret == 0) {
					// Settings are restored only on module type 1, only when the stop returned 0
					// and the inventory state asks for it. The sync result is ignored and the stop
					// result is returned.
					if (inventoryState != null && inventoryState.needsSettingsRestore()) {
						syncSettings(false);
					}
				}
				return ret;
			case 2:
				return protocol.stopInventoryE710();
			default:
				return -1;
		}
	}

	@Override
	public int RF_BlockWrite(int RFMemType, int offset, String data, String accessPassword) {
		DebugLog.log(3, true, TAG, "RF_BlockWrite");

		// Argument checks come before the connection guards, so bad memory types or passwords
		// return -3 even while disconnected.
		if (checkMemType(RFMemType) == -3)
			return -3;
		if (checkAccessPassword(accessPassword) == -3)
			return -3;
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		switch (protocol.getModuleType()) {
			case 1:
				return protocol.blockWrite(RFMemType, offset, data, accessPassword);
			case 2:
				return protocol.blockWriteE710(RFMemType, offset, data, accessPassword);
			default:
				return -1;
		}
	}

	@Override
	public int RF_BlockPermalock(int blockPtr, int blockRange, int action, String accessPassword) {
		DebugLog.log(3, true, TAG, "RF_BlockPermalock");

		if (checkAccessPassword(accessPassword) == -3)
			return -3;
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		switch (protocol.getModuleType()) {
			case 1:
				// The memory type is fixed at 3, which is why this method has no checkMemType
				// call.
				return protocol.blockPermalock(3, blockPtr, blockRange, action, accessPassword);
			case 2:
				return protocol.blockPermalockE710(3, blockPtr, blockRange, action, accessPassword);
			default:
				return -1;
		}
	}

	@Override
	public int RF_BlockErase(int RFMemType, int offset, int count, String accessPassword) {
		DebugLog.log(3, true, TAG, "RF_BlockErase");

		if (checkMemType(RFMemType) == -3)
			return -3;
		if (checkAccessPassword(accessPassword) == -3)
			return -3;
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		switch (protocol.getModuleType()) {
			case 1:
				return protocol.blockErase(RFMemType, offset, count, accessPassword);
			case 2:
				return protocol.blockEraseE710(RFMemType, offset, count, accessPassword);
			default:
				return -1;
		}
	}

	@Override
	public int RF_KILL(String killPassword, String accessPassword, boolean enableSelection) {
		DebugLog.log(3, true, TAG, "RF_KILL");

		if (checkKillPassword(killPassword) == -3)
			return -3;
		if (checkAccessPassword(accessPassword) == -3)
			return -3;
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		switch (protocol.getModuleType()) {
			case 1:
				// The second argument to the selection call differs per command: 18 for inventory,
				// 10 for kill, 12 for lock, 13 for read, 47 for custom inventory. A failed
				// selection aborts before the tag command is sent.
				if (!protocol.applyAccessSelection(enableSelection, 10)) {
					DebugLog.log(0, true, TAG, "Please, Set selection");
					return -1;
				} else {
					return protocol.kill(killPassword, accessPassword);
				}
			case 2:
				if (!protocol.applySelectionE710(enableSelection, 10)) {
					DebugLog.log(0, true, TAG, "Please, Set selection");
					return -1;
				} else {
					return protocol.killE710(killPassword, accessPassword);
				}
			default:
				return -1;
		}
	}

	@Override
	public int RF_LOCK(String lockMask, String action, String accessPassword, boolean enableSelection) {
		DebugLog.log(3, true, TAG, "RF_LOCK");

		// Mask and action must each be exactly 4 characters, checked before any connection guard.
		if (lockMask == null || 4 != lockMask.length()) {
			DebugLog.log(0, true, TAG, "Mask error. Correct length = SDConsts.LOCK_MASK_LENGTH");
			return -3;
		}
		if (action == null || 4 != action.length()) {
			DebugLog.log(0, true, TAG, "Action error. Correct length = SDConsts.LOCK_ACTION_LENGTH");
			return -3;
		}
		if (checkAccessPassword(accessPassword) == -3)
			return -3;
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}
		if (!protocol.applySelectionE710(enableSelection, 12)) {
			return -1;
		}

		byte mask;
		byte actionEnum;
		switch (protocol.getModuleType()) {
			case 1:
				if (!protocol.applyAccessSelection(enableSelection, 12)) {
					return -1;
				}
				return protocol.lock(lockMask, action, accessPassword);
			case 2:
				if (!protocol.applySelectionE710(enableSelection, 12)) {
					return -1;
				}
				// map the mask/action strings to the memory bank and lock action indices
				if (lockMask.equals("0300")) {
					mask = 0;
					if (action.equals("0000")) {
						actionEnum = 0;
					} else if (action.equals("0200")) {
						actionEnum = 1;
					} else if (action.equals("0100")) {
						actionEnum = 2;
					} else if (action.equals("0300")) {
						actionEnum = 3;
					} else {
						DebugLog.log(0, true, TAG, "Action Error");
						return -3;
					}
				} else if (lockMask.equals("00C0")) {
					mask = 1;
					if (action.equals("0000")) {
						actionEnum = 0;
					} else if (action.equals("0080")) {
						actionEnum = 1;
					} else if (action.equals("0040")) {
						actionEnum = 2;
					} else if (action.equals("00C0")) {
						actionEnum = 3;
					} else {
						DebugLog.log(0, true, TAG, "Action Error");
						return -3;
					}
				} else if (lockMask.equals("0030")) {
					mask = 2;
					if (action.equals("0000")) {
						actionEnum = 0;
					} else if (action.equals("0020")) {
						actionEnum = 1;
					} else if (action.equals("0010")) {
						actionEnum = 2;
					} else if (action.equals("0030")) {
						actionEnum = 3;
					} else {
						DebugLog.log(0, true, TAG, "Action Error");
						return -3;
					}
				} else if (lockMask.equals("000C")) {
					mask = 3;
					if (action.equals("0000")) {
						actionEnum = 0;
					} else if (action.equals("0020")) {
						actionEnum = 1;
					} else if (action.equals("0010")) {
						actionEnum = 2;
					} else if (action.equals("0030")) {
						actionEnum = 3;
					} else {
						DebugLog.log(0, true, TAG, "Action Error");
						return -3;
					}
				} else if (lockMask.equals("0003")) {
					mask = 4;
					if (action.equals("0000")) {
						actionEnum = 0;
					} else if (action.equals("0020")) {
						actionEnum = 1;
					} else if (action.equals("0010")) {
						actionEnum = 2;
					} else if (action.equals("0030")) {
						actionEnum = 3;
					} else {
						DebugLog.log(0, true, TAG, "Action Error");
						return -3;
					}
				} else {
					DebugLog.log(0, true, TAG, "Lock mask Error");
					return -3;
				}

				DebugLog.log(0, true, TAG, "maskEnum = " + mask + " ,actionEnum = " + actionEnum);
				return protocol.lockE710(mask, actionEnum, accessPassword);
			default:
				return -1;
		}
	}

	@Override
	public int RF_PerformInventoryCustom(int RFMemType, int startlocation, int length, String accessPassword,
			boolean enableSelection) {
		DebugLog.log(3, true, TAG, "RF_PerformInventoryCustom");

		if (checkMemType(RFMemType) == -3)
			return -3;
		if (checkAccessPassword(accessPassword) == -3)
			return -3;
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}

		protocol.epcDecode = false;
		switch (protocol.getModuleType()) {
			case 1:
				if (processSDCmd((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				// The option is set only after the selection succeeds. A failed selection logs and
				// returns -1 without starting.
				if (protocol.applyCustomInventorySelection(enableSelection, 47)) {
					protocol.setInventoryOption(false);
					return protocol.customInventory(RFMemType, startlocation, length, accessPassword);
				}
				DebugLog.log(0, true, TAG, "Please, Set selection");
				return -1;
			case 2:
				if (processSDCmdE710((byte) 1) <= 7) {
					return -12;
				}
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				if (protocol.applySelectionE710(enableSelection, 47)) {
					// The E710 path first configures the custom inventory with the same arguments,
					// then starts it. A failed configuration returns -1.
					if (!protocol.setCustomInventoryE710(RFMemType, startlocation, length, accessPassword)) {
						return -1;
					}
					return protocol.customInventoryE710(RFMemType, startlocation, length, accessPassword);
				}
				DebugLog.log(0, true, TAG, "Please, Set selection");
				return -1;
			default:
				return -1;
		}
	}

	@Override
	public int RF_READ(int RFMemType, int startlocation, int length, String accessPassword, boolean enableSelection) {
		DebugLog.log(3, true, TAG, "RF_READ");

		if (checkMemType(RFMemType) == -3)
			return -3;
		if (checkAccessPassword(accessPassword) == -3)
			return -3;
		if (!BT_IsEnabled()) {
			return -15;
		}
		if (!isBTConnected()) {
			return -5;
		}
		if (!checkCondition()) {
			return -7;
		}
		if (isCommandBlocked()) {
			return -4;
		}
		if (isCommandProcessing()) {
			return -4;
		}
		if (checkHotswapState()) {
			return -37;
		}

		switch (protocol.getModuleType()) {
			case 1:
				// Read runs only when the access selection applies, otherwise it returns -1.
				if (protocol.applyAccessSelection(enableSelection, 13)) {
					return protocol.read(RFMemType, startlocation, length, accessPassword);
				}
				return -1;
			case 2:
				if (!protocol.applySelectionE710(enableSelection, 13)) {
					return -1;
				}
				return protocol.readE710(RFMemType, startlocation, length, accessPassword);
			default:
				return -1;
		}
	}
}
