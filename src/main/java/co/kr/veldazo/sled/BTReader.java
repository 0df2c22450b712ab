package co.kr.veldazo.sled;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfo;
import co.kr.veldazo.sled.packageUpdate.UpdateCallback;
import co.kr.veldazo.sled.packageUpdate.UpdateCallbackOld;
import com.bluebird.sled.SledManager;
import java.util.List;
import java.util.Set;

/**
 * Singleton reader reached over Bluetooth. The RF_ methods run the same guards in a fixed order:
 * Bluetooth enabled (-15), connected (-5), checkCondition (-7), blocked or processing (-4),
 * hotswap (-37). Only then do they dispatch on module type 2 or 1. The first failing check decides
 * the result, so with Bluetooth off a caller always gets -15, even if other checks would also
 * fail.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG;
    private static final String[] MODE_NAMES;
    private Context context;
    private Handler handler;
    private static BTReader instance;
    private static final Object instanceLock;
    private boolean initialized;
    private InventoryState inventoryState;
    private BTProtocol protocol;
    private String cachedVersion;
    private SbParamRegistry helper;
    private int pendingState;
    private int packageVersion;
    private final Handler mainHandler;
    UpdateCallbackOld oldUpdateCallback;
    UpdateCallback updateCallback;
    
    private BTReader(final Context context, final Handler handler) {
        this.initialized = false;
        this.packageVersion = 0;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.oldUpdateCallback = new UpdateCallbackOld() {
            @Override
            public void onComplete(final String filepath, final List<PkgEntryInfo> pkgList) {
                // Success only logs whether the list holds an "MCU" entry. Nothing is written to
                // the reader here.
                if (pkgList != null) {
                    if (BTReader.this.protocol != null) {
                        final PkgEntryInfo info = BTReader.this.protocol.findPkgEntry(pkgList, "MCU");
                        if (info != null) {
                            DebugLog.log(3, true, BTReader.TAG, "@ UpdatePackageMCUFW::UpdateCallbackOld::MCU Complete Entry Info = " + info.toString());
                        }
                        else {
                            DebugLog.log(3, true, BTReader.TAG, "@ UpdatePackageMCUFW::UpdateCallbackOld::MCU pkg is null");
                        }
                    }
                    else {
                        DebugLog.log(3, true, BTReader.TAG, "@ UpdatePackageMCUFW::UpdateCallbackOld::BT is null");
                    }
                }
                else {
                    DebugLog.log(3, true, BTReader.TAG, "@@ UpdatePackageMCUFW::UpdateCallbackOld::onComplete::PKG list is null, Nothing to update MCU FW");
                }
            }
            
            @Override
            public void onError(final String error) {
                // On an update error, packageVersion is written back through RF_SetPackageVersion.
                // That call runs all the normal guards, so when the reader is disconnected or busy
                // nothing is written. The failure shows only in the logged return code.
                // packageVersion starts at 0.
                final int result = BTReader.this.RF_SetPackageVersion(Integer.toString(BTReader.this.packageVersion));
                DebugLog.log(3, true, BTReader.TAG, "@@ UpdatePackageMCUFW::UpdateCallbackOld::MCU onError = " + error + " ,Set pre-package version = " + BTReader.this.packageVersion + " ,r = " + result);
            }
        };
        this.updateCallback = new UpdateCallback() {
            @Override
            public void onComplete(final Uri uri, final List<PkgEntryInfo> pkgList) {
                if (pkgList != null) {
                    if (BTReader.this.protocol != null) {
                        final PkgEntryInfo info = BTReader.this.protocol.findPkgEntry(pkgList, "MCU");
                        if (info != null) {
                            DebugLog.log(3, true, BTReader.TAG, "@ UpdatePackageMCUFW::UpdateCallback::MCU Complete Entry Info = " + info.toString());
                        }
                        else {
                            DebugLog.log(3, true, BTReader.TAG, "@ UpdatePackageMCUFW::UpdateCallback::MCU pkg is null");
                        }
                    }
                    else {
                        DebugLog.log(3, true, BTReader.TAG, "@ UpdatePackageMCUFW::UpdateCallback::BT is null");
                    }
                }
                else {
                    DebugLog.log(3, true, BTReader.TAG, "@@ UpdatePackageMCUFW::UpdateCallback::onComplete::PKG list is null, Nothing to update MCU FW");
                }
            }
            
            @Override
            public void onError(final String error) {
                // Same write-back of packageVersion as the UpdateCallbackOld error path.
                final int result = BTReader.this.RF_SetPackageVersion(Integer.toString(BTReader.this.packageVersion));
                DebugLog.log(3, true, BTReader.TAG, "@@ UpdatePackageMCUFW::UpdateCallback::MCU onError = = " + error + " ,Set pre-package version = " + BTReader.this.packageVersion + " ,r = " + result);
            }
        };
        DebugLog.log(3, true, BTReader.TAG, "BTReader");
        // A null context or handler leaves initialized false and helper null. getReader never gets
        // here with nulls, because it rejects them first.
        if (context == null || handler == null) {
            DebugLog.log(0, true, BTReader.TAG, "Error, Create Reader Failed. context or handler is null");
            this.initialized = false;
            return;
        }
        this.context = context;
        this.handler = handler;
        this.initialized = true;
        this.cachedVersion = null;
        this.helper = new SbParamRegistry();
    }
    
    public static BTReader getReader(final Context context, final Handler handler) {
        synchronized (BTReader.class) {
            DebugLog.log(3, true, BTReader.TAG, "getReader");
            // Null arguments return null and leave any existing instance unchanged.
            if (context == null || handler == null) {
                DebugLog.log(0, true, BTReader.TAG, "getReader argument Error");
                return null;
            }
            // Only the first valid call constructs the reader. Later calls reuse the same object
            // and rebind it, so the most recent caller's context and handler replace the earlier
            // ones.
            if (BTReader.instance == null) {
                BTReader.instance = new BTReader(context, handler);
            }
            else {
                // Locks are taken in a fixed order: the class monitor first, then instanceLock.
                // Any other path that holds both must take them in the same order, or the two can
                // deadlock.
                synchronized (BTReader.instanceLock) {
                    // An inventory in state 2 is stopped first, so reInit never runs while an
                    // inventory is active.
                    if (BTReader.instance.protocol != null && BTReader.instance.protocol.getInventoryState() == 2) {
                        BTReader.instance.RF_StopInventory();
                    }
                    BTReader.instance.reInit(context, handler);
                }
            }
            return BTReader.instance;
        }
    }
    
    @Override
    public boolean BT_Enable() {
        DebugLog.log(3, true, BTReader.TAG, "BT_Enable");
        if (!this.BT_IsEnabled()) {
            // With protocol null, BT_IsEnabled reports false, so this method returns false rather
            // than true.
            if (this.protocol != null) {
                return this.protocol.enableBluetooth();
            }
            return false;
        }
        else {
            DebugLog.log(2, true, BTReader.TAG, "Bluetooth is already enabled");
            return true;
        }
    }
    
    @Override
    public boolean BT_Disable() {
        DebugLog.log(3, true, BTReader.TAG, "BT_Disable");
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
                return this.protocol.disableBluetooth();
            }
            return false;
        }
        else {
            DebugLog.log(2, true, BTReader.TAG, "Bluetooth is already disabled");
            return true;
        }
    }
    
    @Override
    public boolean BT_IsEnabled() {
        DebugLog.log(3, true, BTReader.TAG, "BT_IsEnabled");
        // Every Bluetooth-gated method checks this first. It returns false while protocol is null,
        // so the -15, -40, false and null results also cover "no protocol yet". That keeps the
        // later protocol calls from dereferencing null.
        if (this.protocol != null) {
            return this.protocol.isBluetoothEnabled();
        }
        return false;
    }
    
    @Override
    public Set<BluetoothDevice> BT_GetPairedDevices() {
        DebugLog.log(3, true, BTReader.TAG, "BT_GetPairedDevices");
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
                return this.protocol.getPairedDevices();
            }
        }
        else {
            DebugLog.log(2, true, BTReader.TAG, "Bluetooth is not enable state");
        }
        return null;
    }
    
    @Override
    public boolean BT_StartScan() {
        DebugLog.log(3, true, BTReader.TAG, "BT_StartScan");
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
                // Scanning starts only in connect state 0. The method returns true once startScan
                // has been called, whatever the scan later finds.
                if (this.protocol.getConnectState() == 0) {
                    this.protocol.startScan();
                    return true;
                }
                DebugLog.log(2, true, BTReader.TAG, "Can't execute Bluetooth scanning in Bluetooth connected state:: " + this.protocol.getConnectState());
            }
            return false;
        }
        return false;
    }
    
    @Override
    public boolean BT_StopScan() {
        DebugLog.log(3, true, BTReader.TAG, "BT_StopScan");
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
                this.protocol.stopScan();
                return true;
            }
            return false;
        }
        return false;
    }
    
    @Override
    public int BT_Connect(final String address) {
        return this.BT_Connect(address, null);
    }
    
    @Override
    public int BT_Connect(final String address, String deviceType) {
        DebugLog.log(3, true, BTReader.TAG, "BT_Connect");
        // A null deviceType is treated as "", so the one-argument overload behaves like an empty
        // type.
        if (deviceType == null) {
            deviceType = "";
        }
        // Accepted types are "", "01", "02" and "03". Anything else, for example "04", returns -3
        // before the Bluetooth state is checked.
        if (deviceType == null || deviceType.equals("") || deviceType.equals("01") || deviceType.equals("02") || deviceType.equals("03")) {
            if (this.BT_IsEnabled()) {
                if (this.protocol != null) {
                    if (address != null) {
                        final int state = this.protocol.getConnectState();
                        DebugLog.log(0, true, BTReader.TAG, "BT_Connect::state = " + state);
                        // Connecting is allowed only in states 0 and 1. In state 1 the current
                        // link is dropped first. Any other state, for example 2, returns -10.
                        if (state == 0 || state == 1) {
                            if (state == 1) {
                                this.protocol.disconnect();
                            }
                            this.protocol.connect(address, deviceType);
                            // 0 is returned whatever connect does, so it only means the request
                            // was made. Read BT_GetConnectState for the actual state.
                            return 0;
                        }
                        return -10;
                    }
                }
            }
            // -40 covers Bluetooth off, a null protocol and a null address alike.
            return -40;
        }
        DebugLog.log(0, true, BTReader.TAG, "BT_Connect :: deviceType ARGUMENT_ERROR");
        return -3;
    }
    
    @Override
    public int BT_AutoConnectByStoredMac() {
        DebugLog.log(3, true, BTReader.TAG, "BT_AutoConnectByStoredMac");
        String mac;
        try {
            // The MAC comes from the platform "sled" system service. Where the SledManager class
            // or BBGetBTMacAddressViaNFC is absent, the linkage error is caught below and mapped
            // to -1.
            mac = ((SledManager)this.context.getSystemService("sled")).BBGetBTMacAddressViaNFC();
            DebugLog.log(0, true, BTReader.TAG, "BT_AutoConnectByStoredMac::mac = " + mac);
            // A null or empty MAC returns -3 before any Bluetooth check.
            if (mac == null || mac.equals("")) {
                return -3;
            }
        }
        catch (NoClassDefFoundError noClassDefFoundError) {
            DebugLog.log(0, true, BTReader.TAG, "BBGetBTMacAddressViaNFC NoClassDefFoundError");
            return -1;
        }
        catch (NoSuchMethodError noSuchMethodError) {
            DebugLog.log(0, true, BTReader.TAG, "BBGetBTMacAddressViaNFC NoSuchMethodError");
            return -1;
        }
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
                if (mac != null) {
                    final int state = this.protocol.getConnectState();
                    DebugLog.log(0, true, BTReader.TAG, "BT_AutoConnectByStoredMac::state = " + state);
                    // Unlike BT_Connect, this drops the link in every state and passes a null
                    // device type to connect.
                    this.protocol.disconnect();
                    this.protocol.connect(mac, null);
                    return 0;
                }
            }
        }
        return -40;
    }
    
    @Override
    public int BT_Disconnect() {
        DebugLog.log(3, true, BTReader.TAG, "BT_Disconnect");
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
                // Any non-zero state is disconnected. State 0 returns -9.
                if (this.protocol.getConnectState() != 0) {
                    this.protocol.disconnect();
                    return 0;
                }
                return -9;
            }
        }
        return -40;
    }
    
    @Override
    public int BT_GetConnectState() {
        DebugLog.log(3, true, BTReader.TAG, "BT_GetConnectState");
        // 0 is also returned when Bluetooth is off or protocol is null, so this value cannot tell
        // "disabled" from "disconnected".
        if (this.BT_IsEnabled() && this.protocol != null) {
            return this.protocol.getConnectState();
        }
        return 0;
    }
    
    @Override
    public boolean BT_UnpairDevice(final String address) {
        DebugLog.log(3, true, BTReader.TAG, "BT_UnpairDevice");
        return this.BT_IsEnabled() && this.protocol != null && address != null && this.protocol.unpairDevice(address);
    }
    
    @Override
    public boolean BT_UnpairAllDevices() {
        DebugLog.log(3, true, BTReader.TAG, "BT_UnpairAllDevices");
        if (this.BT_IsEnabled() && this.protocol != null) {
            this.protocol.unpairAllDevices();
            return true;
        }
        return false;
    }
    
    @Override
    public String BT_GetConnectedDeviceName() {
        DebugLog.log(3, true, BTReader.TAG, "BT_GetConnectedDeviceName");
        // State 2 can only be reported when protocol is non-null, because BT_GetConnectState
        // returns 0 otherwise.
        if (this.BT_GetConnectState() == 2) {
            return this.protocol.getConnectedDeviceName();
        }
        return null;
    }
    
    @Override
    public String BT_GetConnectedDeviceAddr() {
        DebugLog.log(3, true, BTReader.TAG, "BT_GetConnectedDeviceAddr");
        if (this.BT_GetConnectState() == 2) {
            return this.protocol.getConnectedDeviceAddr();
        }
        return null;
    }
    
    @Override
    public int RF_SetRFIDProtocolType(final int type) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetRFIDProtocolType");
        // Valid types are 0 to 2. The range is checked before the connection, so 3 gives -3 even
        // when offline.
        if (type > 2 || type < 0) {
            DebugLog.log(0, true, BTReader.TAG, "RFID Protocol range = SDConsts.RFIDProtocolType.GEN2 ~ SDConsts.RFIDProtocolType.GEN2_GEN2X");
            return -3;
        }
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                return this.protocol.setE710Config(84, Integer.toString(type));
            }
            // Module type 1 returns -36 for this setting; only type 2 writes it.
            case 1: {
                return -36;
            }
        }
    }
    
    @Override
    public int RF_GetRFIDProtocolType() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetRFIDProtocolType");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                return this.protocol.getE710Config(84);
            }
            case 1: {
                return -36;
            }
        }
    }
    
    @Override
    public int RF_SetPackageVersion(final String version) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetPackageVersion::version = " + version);
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                // The version string goes to config 94 unchanged, with no format check here. The
                // update callbacks rely on this to restore packageVersion.
                return this.protocol.setE710Config(94, version);
            }
            case 1: {
                return -36;
            }
        }
    }
    
    @Override
    public int RF_GetPackageVersion() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetPackageVersion");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                return this.protocol.getE710Config(94);
            }
            case 1: {
                return -36;
            }
        }
    }
    
    @Override
    public int RF_SetEnableChannels(final int region, final String[] channels) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetEnableChannels");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                // Here an unknown module type returns -16, not -1 as in the single-value getters
                // and setters.
                return -16;
            }
            case 2: {
                // The region must first pass resolveCommandByDevice. Any non-zero result returns
                // -1 without sending the channels.
                if (this.resolveCommandByDevice(region) != 0) {
                    return -1;
                }
                return this.protocol.setE710Channels(65, region, channels);
            }
            case 1: {
                if (this.resolveCommand(region) != 0) {
                    return -1;
                }
                return this.protocol.setChannels(65, region, channels);
            }
        }
    }
    
    @Override
    public int RF_SetEnableChannels(final String isoCode, final String[] channels) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetEnableChannels");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        // The ISO-derived region is not range-checked in this method. An unusable value is
        // rejected only by resolveCommand or resolveCommandByDevice below.
        final int region = this.protocol.getRegionFromIso(isoCode);
        switch (this.protocol.getModuleType()) {
            default: {
                return -16;
            }
            case 2: {
                if (this.resolveCommandByDevice(region) != 0) {
                    return -1;
                }
                return this.protocol.setE710Channels(65, region, channels);
            }
            case 1: {
                if (this.resolveCommand(region) != 0) {
                    return -1;
                }
                return this.protocol.setChannels(65, region, channels);
            }
        }
    }
    
    @Override
    public int RF_SetRegionISO(final String iso_code) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetRegionISO");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        // Unlike the channel setters, this method has no hotswap check before the write.
        final int region = this.protocol.getRegionFromIso(iso_code);
        switch (this.protocol.getModuleType()) {
            default: {
                return -16;
            }
            case 2: {
                // The region must be 0 to 39 inclusive; for example, 40 gives -3. Config 11 holds
                // the region that RF_checkRegionISO and RF_GetDefaultChannels read back.
                if (region > 39 || region < 0) {
                    DebugLog.log(0, true, BTReader.TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                    return -3;
                }
                this.resolveCommandByDevice(region);
                return this.protocol.setE710Config(11, Integer.toString(region));
            }
            case 1: {
                if (region > 39 || region < 0) {
                    DebugLog.log(0, true, BTReader.TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                    return -3;
                }
                this.resolveCommand(region);
                return this.protocol.setConfig(11, Integer.toString(region));
            }
        }
    }
    
    @Override
    public boolean RF_checkRegionISO(final String nation) {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetRegion");
        if (!this.BT_IsEnabled()) {
            return false;
        }
        if (!this.isBTConnected()) {
            return false;
        }
        if (!this.checkCondition()) {
            return false;
        }
        if (this.isCommandBlocked()) {
            return false;
        }
        if (this.isCommandProcessing()) {
            return false;
        }
        // false covers not connected, busy, an out-of-range region and a plain mismatch alike. A
        // false result therefore does not prove that a different region is set.
        final int region = this.protocol.getRegionFromIso(nation);
        if (region > 39 || region < 0) {
            DebugLog.log(0, true, BTReader.TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
            return false;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return false;
            }
            case 2: {
                return region == this.protocol.getE710Config(11);
            }
            case 1: {
                return region == this.protocol.getConfigInt(11);
            }
        }
    }
    
    @Override
    public String[] RF_GetEnableChannels() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetEnableChannels");
        if (!this.BT_IsEnabled()) {
            return null;
        }
        if (!this.isBTConnected()) {
            return null;
        }
        if (!this.checkCondition()) {
            return null;
        }
        if (this.isCommandBlocked()) {
            return null;
        }
        if (this.isCommandProcessing()) {
            return null;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return null;
            }
            case 2: {
                return this.protocol.getE710EnableChannels();
            }
            case 1: {
                return this.protocol.getEnableChannels();
            }
        }
    }
    
    @Override
    public String[] RF_GetDefaultChannels() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetDefaultChannels");
        if (!this.BT_IsEnabled()) {
            return null;
        }
        if (!this.isBTConnected()) {
            return null;
        }
        if (!this.checkCondition()) {
            return null;
        }
        if (this.isCommandBlocked()) {
            return null;
        }
        if (this.isCommandProcessing()) {
            return null;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return null;
            }
            case 2: {
                // The current region is read from config 11 and mapped before the permission
                // check. When the command string for (byte)9 is null, the check is skipped and the
                // defaults are returned.
                final int region = this.protocol.getE710Config(11);
                final int regionCode = this.protocol.mapE710Region(region);
                final String processSDCmdStringE710 = this.processSDCmdStringE710((byte)9);
                // If the mapped region may not be changed under this command string, null is
                // returned instead of the channels.
                if (processSDCmdStringE710 != null && !this.canChangeRegionLegacy(regionCode, processSDCmdStringE710)) {
                    return null;
                }
                return this.protocol.getE710DefaultChannels();
            }
            case 1: {
                final int region = this.protocol.getConfigInt(11);
                final int regionCode = this.protocol.mapRegion(region);
                final String processSDCmdString = this.processSDCmdString((byte)9);
                if (processSDCmdString != null && !this.canChangeRegion(regionCode, processSDCmdString)) {
                    return null;
                }
                // Module type 1 passes the raw config 11 value, not the mapped code, to
                // getDefaultChannels.
                return this.protocol.getDefaultChannels(region);
            }
        }
    }
    
    @Override
    public int RF_GetDutyCycle() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetDutyCycle");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                return this.protocol.readE710Setting(52);
            }
            case 1: {
                final String value = this.protocol.getConfigString(52);
                // Module type 1 reads the setting as a string. An empty string maps to -1; any
                // other value is parsed by ByteUtils2.toInt.
                if ("".equals(value)) {
                    return -1;
                }
                return ByteUtils2.toInt(value);
            }
        }
    }
    
    @Override
    public int RF_SetDutyCycle(final int millisec) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetDutyCycle");
        // The range is 0 to 1000 ms and is checked before any Bluetooth state. For example, 1500
        // returns -3 even when offline.
        if (millisec > 1000 || millisec < 0) {
            DebugLog.log(0, true, BTReader.TAG, "Dutycycle range = SDConsts.RFDutyCycle.MIN_DUTY ~ SDConsts.RFDutyCycle.MAX_DUTY millisecond");
            return -3;
        }
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                return this.protocol.writeE710Setting(52, Integer.toString(millisec), null, null, null);
            }
            case 1: {
                return this.protocol.writeSetting(52, Integer.toString(millisec));
            }
        }
    }
    
    @Override
    public int RF_GetAccessTimeout() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetAccessTimeout");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                return this.protocol.readE710Setting(51);
            }
            case 1: {
                final String value = this.protocol.getConfigString(51);
                // An empty config string maps to -1; any other value is parsed by
                // ByteUtils2.toInt.
                if ("".equals(value)) {
                    return -1;
                }
                return ByteUtils2.toInt(value);
            }
        }
    }
    
    @Override
    public int RF_SetAccessTimeout(final int millisec) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetAccessTimeout");
        // The range is 100 to 10000 ms, checked before the connection. For example, 50 returns -3.
        if (millisec > 10000 || millisec < 100) {
            DebugLog.log(0, true, BTReader.TAG, "RFAccessTimeout range = SDConsts.RFAccessTimeout.MIN_ACCESS_TIMEOUT ~ SDConsts.RFAccessTimeout.MAX_ACCESS_TIMEOUT milliseconds");
            return -3;
        }
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                return this.protocol.writeE710Setting(51, Integer.toString(millisec), null, null, null);
            }
            case 1: {
                return this.protocol.writeSetting(51, Integer.toString(millisec));
            }
        }
    }
    
    @Override
    public int RF_GetINVTimeout() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetINVTimeout");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        // Config 50 is read the same way for every module type. An empty string maps to -1.
        final String value = this.protocol.getConfigString(50);
        if ("".equals(value)) {
            return -1;
        }
        return ByteUtils2.toInt(value);
    }
    
    @Override
    public int RF_SetINVTimeout(final int millisec) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetINVTimeout");
        // The range is 6000 to 600000 ms, that is 6 s to 10 min. For example, 5000 returns -3.
        if (millisec > 600000 || millisec < 6000) {
            DebugLog.log(0, true, BTReader.TAG, "RFINVTimeout range = 6000 ~ 600000 milliseconds");
            return -3;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        // Setting 50 is written through writeSetting whatever the module type.
        return this.protocol.writeSetting(50, Integer.toString(millisec));
    }
    
    @Override
    public int RF_GetRadioPowerState() {
        DebugLog.log(3, true, BTReader.TAG, "RF_GetRadioPowerState");
        if (!this.BT_IsEnabled()) {
            return -15;
        }
        if (!this.isBTConnected()) {
            return -5;
        }
        if (!this.checkCondition()) {
            return -7;
        }
        if (this.isCommandBlocked()) {
            return -4;
        }
        if (this.isCommandProcessing()) {
            return -4;
        }
        if (this.checkHotswapState()) {
            return -37;
        }
        switch (this.protocol.getModuleType()) {
            default: {
                return -1;
            }
            case 2: {
                // Module type 2 reads setting 31 with readE710Setting; type 1 uses readSettingInt.
                return this.protocol.readE710Setting(31);
            }
            case 1: {
                return this.protocol.readSettingInt(31);
            }
        }
    }
    
    static {
        TAG = BTReader.class.getSimpleName();
        MODE_NAMES = new String[] { "Level", "Pulse", "Edge", "Autostand" };
        instance = null;
        // instanceLock is a separate monitor from the class lock. getReader takes it only while
        // already holding the class lock.
        instanceLock = new Object();
    }
}
