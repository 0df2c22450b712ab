/*
 * Implements the reader API for a Bluetooth-linked sled on top of a single BTProtocol object,
 * which SD_Open creates and SD_Close discards. getReader hands out one shared instance. Most
 * public calls run the same guard chain: Bluetooth on, link in state 2, reader initialized with a
 * protocol, not blocked, no command in progress, not hot-swapping. They then branch on the module
 * or protocol type and forward a numeric key or command byte to the protocol, returning 0 or
 * another result on success and negative codes on failure (strings for text queries). Shared state
 * includes the version cache read by isVersionAtLeast, the inventory settings snapshot used around
 * locating, and the package version kept for rollback during package firmware updates.
 */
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
import android.database.Cursor;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;
import co.kr.veldazo.sled.packageUpdate.PackageUpdataFile;
import co.kr.veldazo.sled.packageUpdate.PkgEntryInfoList;
import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.Arrays;
import com.bluebird.logger.LoggerManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import com.bluebird.keymapper.KeyMapperManager;
import com.bluebird.keymapper.data.KeyMapperData;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;


/**
 * Instances come only from getReader, because the constructor is private; the interface methods
 * below are thin guarded wrappers around the protocol held in the protocol field.
 */
public class BTReader extends AbstractReader implements IBluetoothManager {
    private static final String TAG;
    /**
     * Names sent to and read back from barcode parameter 503; the array index is the trigger-mode
     * number, so mode 2 is sent as "Edge" and a reply of "Pulse" reads back as 1.
     */
    private static final String[] MODE_NAMES;
    private Context context;
    private Handler handler;
    /**
     * Shared instance handed out by getReader; null until the first call with a non-null context
     * and handler.
     */
    private static BTReader instance;
    /**
     * Lock taken on the reuse path of getReader while a running inventory is stopped and the
     * reader is rebound.
     */
    private static final Object instanceLock;
    /**
     * True only when the last construction or reInit got both a context and a handler;
     * isReaderAvailable returns it, so a reader built with nulls fails checkCondition and its
     * callers.
     */
    private boolean initialized;
    /**
     * Per-run inventory record: created or reset at each inventory start, filled by
     * syncSettings(true) and consumed by syncSettings(false) when RF_StopInventory restores
     * settings.
     */
    private InventoryState inventoryState;
    /**
     * Null before SD_Open and after SD_Close; BT_IsEnabled reports false without it, so most calls
     * then stop at the first guard with -15.
     */
    private BTProtocol protocol;
    /**
     * Version string cached by isVersionAtLeast; SD_Open, SD_Close and reInit clear it, and so
     * does any fetched value shorter than 15 characters.
     */
    private String cachedVersion;
    /**
     * Validates barcode parameter codes and turns them into command bytes for SB_GetParamValue and
     * SB_SetParamValue.
     */
    private SbParamRegistry helper;
    /**
     * Holds what ClientIdResolver.resolve returned for the client id given to SD_Open.
     */
    private int pendingState;
    /**
     * Module package version read just before a package update writes a new one; each
     * package-update onError handler writes this value back.
     */
    private int packageVersion;
    /**
     * Handler on the main looper, used to start the RFID stage of a package update 25 seconds
     * after the first stage completes.
     */
    private final Handler mainHandler;
    /**
     * Callback for the RFID stage of a path-based package update; completion only logs whether an
     * MCU entry is in the list, and errors restore packageVersion.
     */
    UpdateCallbackOld oldUpdateCallback;
    /**
     * Same role as oldUpdateCallback for the Uri-based package update.
     */
    UpdateCallback updateCallback;
    
    /**
     * Both update callbacks are built before the argument check, so they exist even when the
     * reader ends up uninitialized.
     */
    private BTReader(final Context context, final Handler handler) {
        this.initialized = false;
        this.packageVersion = 0;
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Completion here looks up the "MCU" entry through protocol.findPkgEntry only to log it;
        // no further update stage starts from this callback.
        this.oldUpdateCallback = new UpdateCallbackOld() {
            @Override
            public void onComplete(final String filepath, final List<PkgEntryInfo> pkgList) {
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
                // Writes back the version saved before the update began; the returned code is only
                // logged, so a failed rollback is not reported to anyone.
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
                // Same rollback as the path-based callback above: the saved packageVersion is
                // written back and the result only logged.
                final int result = BTReader.this.RF_SetPackageVersion(Integer.toString(BTReader.this.packageVersion));
                DebugLog.log(3, true, BTReader.TAG, "@@ UpdatePackageMCUFW::UpdateCallback::MCU onError = = " + error + " ,Set pre-package version = " + BTReader.this.packageVersion + " ,r = " + result);
            }
        };
        DebugLog.log(3, true, BTReader.TAG, "BTReader");
        // Without both arguments the object is still returned by getReader, but initialized stays
        // false and protocol stays null, so guarded calls fail.
        if (context == null || handler == null) {
            DebugLog.log(0, true, BTReader.TAG, "Error, Create Reader Failed. context or handler is null");
            this.initialized = false;
            return;
        }
        this.context = context;
        this.handler = handler;
        this.initialized = true;
        // Nothing is cached yet; the first isVersionAtLeast call fetches the version from the
        // sled.
        this.cachedVersion = null;
        this.helper = new SbParamRegistry();
    }
    
    /**
     * Returns the shared reader, creating it on the first call. Later calls rebind it to the new
     * context and handler; null arguments return null and leave any existing instance untouched.
     */
    public static BTReader getReader(final Context context, final Handler handler) {
        // Locking the class object keeps two concurrent first calls from each building an
        // instance.
        synchronized (BTReader.class) {
            DebugLog.log(3, true, BTReader.TAG, "getReader");
            if (context == null || handler == null) {
                DebugLog.log(0, true, BTReader.TAG, "getReader argument Error");
                return null;
            }
            if (BTReader.instance == null) {
                BTReader.instance = new BTReader(context, handler);
            }
            else {
                synchronized (BTReader.instanceLock) {
                    // Inventory state 2 counts as running, so the stop is sent before reInit
                    // replaces the handler that running inventory reports through.
                    if (BTReader.instance.protocol != null && BTReader.instance.protocol.getInventoryState() == 2) {
                        BTReader.instance.RF_StopInventory();
                    }
                    BTReader.instance.reInit(context, handler);
                }
            }
            return BTReader.instance;
        }
    }
    
    /**
     * Returns true at once when Bluetooth is already on. Otherwise the enable request goes through
     * the protocol; with no protocol it returns false, which is also the case before SD_Open
     * because BT_IsEnabled reads the adapter through the protocol.
     */
    @Override
    public boolean BT_Enable() {
        DebugLog.log(3, true, BTReader.TAG, "BT_Enable");
        if (!this.BT_IsEnabled()) {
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
    
    /**
     * Mirror of BT_Enable: true when already off, otherwise the protocol's disable result, or
     * false without a protocol.
     */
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
    
    /**
     * Without a protocol this reports false even if the adapter is on, which is why calls made
     * before SD_Open fail with -15 rather than -7.
     */
    @Override
    public boolean BT_IsEnabled() {
        DebugLog.log(3, true, BTReader.TAG, "BT_IsEnabled");
        if (this.protocol != null) {
            return this.protocol.isBluetoothEnabled();
        }
        return false;
    }
    
    /**
     * Returns null both when Bluetooth is off and when no protocol exists; otherwise the
     * protocol's set of paired devices.
     */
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
    
    /**
     * Scanning starts only in connect state 0; any other state, for example 2 while linked, is
     * logged and gives false.
     */
    @Override
    public boolean BT_StartScan() {
        DebugLog.log(3, true, BTReader.TAG, "BT_StartScan");
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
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
    
    /**
     * Returns true once stopScan has been issued; false when Bluetooth is off or there is no
     * protocol.
     */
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
    
    /**
     * Accepted device types are "", "01", "02" and "03"; anything else returns -3 before Bluetooth
     * is checked. Return codes: 0 once connect is issued, -10 when the link is in a state other
     * than 0 or 1, -40 when Bluetooth is off, no protocol exists or the address is null.
     */
    @Override
    public int BT_Connect(final String address, String deviceType) {
        DebugLog.log(3, true, BTReader.TAG, "BT_Connect");
        // After this assignment deviceType is non-null, and a null type is treated exactly like
        // "".
        if (deviceType == null) {
            deviceType = "";
        }
        if (deviceType == null || deviceType.equals("") || deviceType.equals("01") || deviceType.equals("02") || deviceType.equals("03")) {
            if (this.BT_IsEnabled()) {
                if (this.protocol != null) {
                    if (address != null) {
                        final int state = this.protocol.getConnectState();
                        DebugLog.log(0, true, BTReader.TAG, "BT_Connect::state = " + state);
                        // From state 1 the current link is dropped first; from state 0 the connect
                        // goes out directly. State 2 and other values return -10 without touching
                        // the link.
                        if (state == 0 || state == 1) {
                            if (state == 1) {
                                this.protocol.disconnect();
                            }
                            this.protocol.connect(address, deviceType);
                            return 0;
                        }
                        return -10;
                    }
                }
            }
            return -40;
        }
        DebugLog.log(0, true, BTReader.TAG, "BT_Connect :: deviceType ARGUMENT_ERROR");
        return -3;
    }
    
    /**
     * Connects to a MAC address read from the platform "sled" system service. If the service
     * classes or the method are missing on the platform the call returns -1; a null or empty
     * address returns -3.
     */
    @Override
    public int BT_AutoConnectByStoredMac() {
        DebugLog.log(3, true, BTReader.TAG, "BT_AutoConnectByStoredMac");
        String mac;
        try {
            mac = ((SledManager)this.context.getSystemService("sled")).BBGetBTMacAddressViaNFC();
            DebugLog.log(0, true, BTReader.TAG, "BT_AutoConnectByStoredMac::mac = " + mac);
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
                    // Unlike BT_Connect, the existing link is dropped whatever the state before
                    // connecting; the state is only logged.
                    this.protocol.disconnect();
                    this.protocol.connect(mac, null);
                    return 0;
                }
            }
        }
        return -40;
    }
    
    /**
     * Returns -9 when the link is already in state 0, 0 after issuing the disconnect, and -40 when
     * Bluetooth is off or there is no protocol.
     */
    @Override
    public int BT_Disconnect() {
        DebugLog.log(3, true, BTReader.TAG, "BT_Disconnect");
        if (this.BT_IsEnabled()) {
            if (this.protocol != null) {
                if (this.protocol.getConnectState() != 0) {
                    this.protocol.disconnect();
                    return 0;
                }
                return -9;
            }
        }
        return -40;
    }
    
    /**
     * Reports 0 when Bluetooth is off or no protocol exists, so isBTConnected, which looks for 2,
     * treats those cases as not connected.
     */
    @Override
    public int BT_GetConnectState() {
        DebugLog.log(3, true, BTReader.TAG, "BT_GetConnectState");
        if (this.BT_IsEnabled() && this.protocol != null) {
            return this.protocol.getConnectState();
        }
        return 0;
    }
    
    @Override
    public boolean BT_UnpairDevice(final String address) {
        DebugLog.log(3, true, BTReader.TAG, "BT_UnpairDevice");
        // Short-circuit order keeps unpairDevice from running with Bluetooth off, without a
        // protocol or with a null address; each such case gives false.
        return this.BT_IsEnabled() && this.protocol != null && address != null && this.protocol.unpairDevice(address);
    }
    
    @Override
    public boolean BT_UnpairAllDevices() {
        DebugLog.log(3, true, BTReader.TAG, "BT_UnpairAllDevices");
        // Returns true as soon as unpairAllDevices has been issued; its outcome is not checked.
        if (this.BT_IsEnabled() && this.protocol != null) {
            this.protocol.unpairAllDevices();
            return true;
        }
        return false;
    }
    
    @Override
    public String BT_GetConnectedDeviceName() {
        DebugLog.log(3, true, BTReader.TAG, "BT_GetConnectedDeviceName");
        // A state of 2 can only come back when a protocol exists, so the dereference below has a
        // protocol to use.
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
    
    /**
     * Valid types are 0..2, checked before any connection guard. The guard chain that follows
     * recurs in most RF_ and SD_ calls: -15 Bluetooth off, -5 link not in state 2, -7 reader
     * uninitialized or no protocol, -4 blocked or another command in progress, -37 hot-swapping.
     * Only module type 2 holds this setting, under key 84; type 1 returns -36.
     */
    @Override
    public int RF_SetRFIDProtocolType(final int type) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetRFIDProtocolType");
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
        // checkHotswapState calls the protocol without a null test, so it has to stay after
        // checkCondition, which guarantees a protocol.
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
            case 1: {
                return -36;
            }
        }
    }
    
    /**
     * Returns the type 2 module's key 84 value as reported; type 1 has no such setting and gives
     * -36.
     */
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
    
    /**
     * Writes the version text under key 94 on type 2 modules. The package updates call it with the
     * eight-digit run taken from the file name, or with the saved old value on error; the text is
     * passed through as is, including null.
     */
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
                return this.protocol.setE710Config(94, version);
            }
            case 1: {
                return -36;
            }
        }
    }
    
    /**
     * Reads key 94 as an int on type 2; SD_UpdatePackageFirmware keeps this value in
     * packageVersion before writing the new one.
     */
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
    
    /**
     * Before channels are written under key 65, the region must pass resolveCommand (type 1) or
     * resolveCommandByDevice (type 2), which check the sled serial against the region and apply
     * the region's RF power limit. Any nonzero result there becomes -1, so the power limit may
     * already have changed when the channel write is refused. Unknown module types return -16
     * here.
     */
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
    
    /**
     * Same path as the int overload, with the region first looked up from the ISO code through
     * protocol.getRegionFromIso.
     */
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
    
    /**
     * The ISO code is converted to a region number that must lie in 0..39, else -3; then the
     * region check and power limit run as in RF_SetEnableChannels before key 11 is written. No
     * hot-swap check is made on this path.
     */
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
        final int region = this.protocol.getRegionFromIso(iso_code);
        switch (this.protocol.getModuleType()) {
            default: {
                return -16;
            }
            case 2: {
                if (region > 39 || region < 0) {
                    DebugLog.log(0, true, BTReader.TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                    return -3;
                }
                if (this.resolveCommandByDevice(region) != 0) {
                    return -1;
                }
                return this.protocol.setE710Config(11, Integer.toString(region));
            }
            case 1: {
                if (region > 39 || region < 0) {
                    DebugLog.log(0, true, BTReader.TAG, "RFRegion range = SDConsts.RFRegion.REGION_START ~ SDConsts.RFRegion.REGION_END");
                    return -3;
                }
                if (this.resolveCommand(region) != 0) {
                    return -1;
                }
                return this.protocol.setConfig(11, Integer.toString(region));
            }
        }
    }
    
    /**
     * Returns true only when the region for the given ISO code equals the one currently stored
     * under key 11. Every guard failure and an out-of-range code give false rather than an error
     * code, so false alone does not tell a mismatch from a failed check.
     */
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
    
    /**
     * Any failed guard or unknown module type returns null; otherwise the module's enabled channel
     * list.
     */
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
    
    /**
     * Reads the current region under key 11, maps it to the group id that canChangeRegion or
     * canChangeRegionLegacy switch on, and returns null if the sled serial (command 9) is not
     * allowed that group. When the serial query yields null the check is skipped.
     */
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
                final int region = this.protocol.getE710Config(11);
                final int regionCode = this.protocol.mapE710Region(region);
                final String processSDCmdStringE710 = this.processSDCmdStringE710((byte)9);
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
                // Type 1 passes the raw region number to getDefaultChannels, while the type 2 call
                // above takes no region.
                return this.protocol.getDefaultChannels(region);
            }
        }
    }
    
    /**
     * Type 1 reads key 52 as text and converts it, returning -1 for an empty reply; type 2 reads
     * it as an int. Key 52 is the one RF_SetDutyCycle writes.
     */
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
                if ("".equals(value)) {
                    return -1;
                }
                return ByteUtils2.toInt(value);
            }
        }
    }
    
    /**
     * Accepts 0..1000 ms, written as decimal text under key 52; 250, for example, goes out as
     * "250". The range check runs before the Bluetooth state is looked at.
     */
    @Override
    public int RF_SetDutyCycle(final int millisec) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetDutyCycle");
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
    
    /**
     * Reads key 51, the one RF_SetAccessTimeout writes; type 1 converts the text reply and returns
     * -1 when it is empty.
     */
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
                if ("".equals(value)) {
                    return -1;
                }
                return ByteUtils2.toInt(value);
            }
        }
    }
    
    /**
     * Accepts 100..10000 ms; the value is sent as decimal text under key 51 on both module types.
     */
    @Override
    public int RF_SetAccessTimeout(final int millisec) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetAccessTimeout");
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
    
    /**
     * Key 50 is read as text for every module type, with no type switch; an empty reply gives -1.
     */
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
        final String value = this.protocol.getConfigString(50);
        if ("".equals(value)) {
            return -1;
        }
        return ByteUtils2.toInt(value);
    }
    
    /**
     * Accepts 6000..600000 ms. Only checkCondition and the in-progress test guard this write, so
     * it goes out without the Bluetooth, link, blocked or hot-swap checks, and through
     * writeSetting whatever the module type.
     */
    @Override
    public int RF_SetINVTimeout(final int millisec) {
        DebugLog.log(3, true, BTReader.TAG, "RF_SetINVTimeout");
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
        return this.protocol.writeSetting(50, Integer.toString(millisec));
    }
    
    /**
     * Reads key 31, which RF_SetRadioPowerState writes scaled by 10 or 100; the value returned
     * here is whatever the module reports, with no rescaling.
     */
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
                return this.protocol.readE710Setting(31);
            }
            case 1: {
                return this.protocol.readSettingInt(31);
            }
        }
    }
    
    static {
        // Runs once at class load; instance stays null until getReader succeeds.
        TAG = BTReader.class.getSimpleName();
        MODE_NAMES = new String[] { "Level", "Pulse", "Edge", "Autostand" };
        instance = null;
        instanceLock = new Object();
    }


    /**
     * Power must lie in 5..30; anything else returns -3 before the Bluetooth checks.
     */
    @Override
    public int RF_SetRadioPowerState(int RFPower) {
        DebugLog.log(3, true, TAG, "RF_SetRadioPowerState");

        if (RFPower <= 30 && RFPower >= 5) {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                // Each module type expects the power value in its own unit
                switch (this.protocol.getModuleType()) {
                    // For example 20 goes out as "200" on type 1 and "2000" on type 2; the two
                    // nulls and the trailing "0" are passed unchanged on both.
                    case 1:
                        return this.protocol.setParameter(31, Integer.toString(RFPower * 10), null, null, "0");
                    case 2:
                        return this.protocol.setProperty(31, Integer.toString(RFPower * 100), null, null, "0");
                    default:
                        return -1;
                }
            }
        } else {
            DebugLog.log(0, true, TAG, "RadioPower range = SDConsts.RFPower.MIN_POWER ~ SDConsts.RFPower.MAX_POWER");
            return -3;
        }
    }

    /**
     * Key 68 is read through getConfig on type 1 and getSetting on type 2; unknown types give -1.
     */
    @Override
    public int RF_GetLBTSValue() {
        DebugLog.log(3, true, TAG, "RF_GetLBTSValue");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getConfig(68);
                case 2:
                    return this.protocol.getSetting(68);
                default:
                    return -1;
            }
        }
    }

    /**
     * Only 0, 1 and 3 pass the value check; other values return -3 before any guard.
     */
    @Override
    public int RF_SetLBTValue(int LBTValue) {
        DebugLog.log(3, true, TAG, "RF_SetLBTValue");

        if (LBTValue == 0 || LBTValue == 1 || LBTValue == 3) {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                switch (this.protocol.getModuleType()) {
                    case 1:
                        // Type 1 writes only when key 78 reads exactly -2134966272; any other
                        // reading, including an error code, returns -1 without writing.
                        int retResult = this.checkLBTOnPossibility();
                        if (retResult != -2134966272) {
                            DebugLog.log(3, true, TAG, "it have to register LBT\'s OEM part!");
                            return -1;
                        } else {
                            DebugLog.log(3, true, TAG, "it can LBT-ON");
                            return this.protocol.setConfig(68, Integer.toString(LBTValue));
                        }
                    case 2:
                        return this.protocol.setSetting(68, Integer.toString(LBTValue));
                    default:
                        return -1;
                }
            }
        } else {
            DebugLog.log(0, true, TAG, "LBT value = 0 or 1 or 3 ");
            return -3;
        }
    }

    /**
     * Reads key 78 on type 1; every other type gives -1, which never equals the value
     * RF_SetLBTValue requires.
     */
    private int checkLBTOnPossibility() {
        DebugLog.log(3, true, TAG, "CheckLBTOnPossiblity");

        switch (this.protocol.getModuleType()) {
            case 1:
                return this.protocol.getConfig(78);
            default:
                return -1;
        }
    }

    /**
     * The DYN settings, keys 69 to 72, exist only on type 1; type 2 returns -36 and unknown types
     * -1.
     */
    @Override
    public int RF_GetDYNRFMode() {
        DebugLog.log(3, true, TAG, "RF_GetDYNRFMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(69);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * DYN mode must be 0 or 1, checked before the Bluetooth state; it is written under key 69 on
     * type 1 only.
     */
    @Override
    public int RF_SetDYNRFMode(int DYNMode) {
        DebugLog.log(3, true, TAG, "RF_SetDYNMode");

        if (DYNMode <= 1 && DYNMode >= 0) {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                switch (this.protocol.getModuleType()) {
                    case 1:
                        return this.protocol.setParameter(69, Integer.toString(DYNMode), null, null, "0");
                    case 2:
                        return -36;
                    default:
                        return -1;
                }
            }
        } else {
            DebugLog.log(0, true, TAG, "DYN RFmode range = SDConsts.DYNMode.NO_DYNAMIC_MODE ~ SDConsts.DYNMode.INIT_DYNAMIC_MODE");
            return -3;
        }
    }

    /**
     * Reads key 70 on type 1; type 2 has no DYN settings and returns -36.
     */
    @Override
    public int RF_GetDYNStartQ() {
        DebugLog.log(3, true, TAG, "RF_GetDYNStartQ");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(70);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * The value is not range-checked; it goes out as decimal text under key 70 on type 1 only.
     */
    @Override
    public int RF_SetDYNStartQ(int DYNStartQ) {
        DebugLog.log(3, true, TAG, "RF_SetDYNStartQ");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.setParameter(70, Integer.toString(DYNStartQ), null, null, "0");
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * Reads key 71 on type 1; type 2 returns -36.
     */
    @Override
    public int RF_GetDYNModeSquence() {
        DebugLog.log(3, true, TAG, "RF_GetDYNModeSquence");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(71);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * Written as decimal text under key 71 without a range check; type 1 only.
     */
    @Override
    public int RF_SetDYNModeSquence(int DYNStartSquence) {
        DebugLog.log(3, true, TAG, "RF_SetDYNModeSquence");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.setParameter(71, Integer.toString(DYNStartSquence), null, null, "0");
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * Reads key 72 on type 1; type 2 returns -36.
     */
    @Override
    public int RF_GetDYNModeMinMaxMode() {
        DebugLog.log(3, true, TAG, "RF_GetDYNModeMinMaxMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(72);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * Written as decimal text under key 72 without a range check; type 1 only.
     */
    @Override
    public int RF_SetDYNModeMinMaxMode(int DYNMinMaxMode) {
        DebugLog.log(3, true, TAG, "RF_SetDYNModeMinMaxMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.setParameter(72, Integer.toString(DYNMinMaxMode), null, null, "0");
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * A null path returns -3 before any guard; the file is handed to the protocol only on type 1.
     */
    @Override
    public int RF_UpdateDYNProfile(String filepath) {
        DebugLog.log(3, true, TAG, "RF_UpdateDYNProfile");
        if (filepath == null) {
            return -3;
        } else if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.updateDynProfile(filepath);
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * Same as the path overload but lets the protocol choose the profile source; type 1 only.
     */
    @Override
    public int RF_UpdateDYNProfile() {
        DebugLog.log(3, true, TAG, "RF_UpdateDYNProfile");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.updateDynProfile();
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    /**
     * On type 1, 0 and 1 select one of two register writes and any other value gives -36; type 2
     * always returns -36.
     */
    @Override
    public int RF_WriteOemReg(int val) {
        DebugLog.log(3, true, TAG, "RF_WriteOemReg");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    switch (val) {
                        case 0:
                            return this.protocol.writeOemRegisterZero();
                        case 1:
                            return this.protocol.writeOemRegisterOne();
                        default:
                            return -36;
                    }
                case 2:
                    return -36;
                default:
                    return -1;
            }
        }
    }

    @Override
    public int RF_GetRFMode() {
        DebugLog.log(3, true, TAG, "RF_GetRFMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int retMode;
            switch (this.protocol.getModuleType()) {
                case 1:
                    // Type 1 can hold 4 as a variant of mode 2 (RF_SetRFMode writes 4 when asked
                    // for 2 under one condition), so a stored 4 is reported as 2.
                    retMode = this.protocol.getConfig(24);
                    if (retMode == 4) {
                        DebugLog.log(3, true, TAG, "RF_GetRFMode::change mode");
                        retMode = 2;
                    }
                    return retMode;
                case 2:
                    // Map the module's raw mode codes to SDConsts.RFMode values
                    switch (this.protocol.getSetting(24)) {
                        case 5:
                            return 1;
                        case 7:
                            return 2;
                        case 11:
                            return 3;
                        case 13:
                            return 0;
                        case 255:
                            return 4;
                        default:
                            return -1;
                    }
                default:
                    return -1;
            }
        }
    }

    /**
     * A write happens only when the requested mode differs from the current one; a matching mode
     * returns 0 without contacting the module again.
     */
    @Override
    public int RF_SetRFMode(int RFMode) {
        DebugLog.log(3, true, TAG, "RF_SetRFMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    // Type 1 accepts 0..4 and returns -3 otherwise; the range check sits inside
                    // the module branch, so it runs after all connection guards.
                    if (RFMode <= 4 && RFMode >= 0) {
                        int curRFMode = this.protocol.getConfig(24);
                        DebugLog.log(0, true, TAG, "### curRFMode = " + curRFMode);
                        // Folding 4 into 2 here means a request for 2 while 4 is stored counts as
                        // no change.
                        if (curRFMode == 4) {
                            curRFMode = 2;
                        }

                        if (curRFMode == RFMode) {
                            return 0;
                        } else {
                            int regRFMode;
                            int retResult;
                            // For mode 2, key 79 decides the stored code: if it reads -2146041330,
                            // 4 is written instead of 2, otherwise 2.
                            if (RFMode == 2) {
                                regRFMode = this.protocol.getConfig(79);
                                DebugLog.log(0, true, TAG, "regRFMode = " + regRFMode + " ,RFMode = " + RFMode);
                                if (regRFMode == -2146041330) {
                                    retResult = 4;
                                    DebugLog.log(0, true, TAG, "chRFMode = " + retResult);
                                    return this.protocol.setConfig(24, Integer.toString(retResult));
                                }
                            }

                            retResult = RFMode;
                            return this.protocol.setConfig(24, Integer.toString(retResult));
                        }
                    } else {
                        DebugLog.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.PR_ASK_3");
                        return -3;
                    }
                case 2:
                    if (RFMode <= 4 && RFMode >= 0) {
                        // Type 2 takes the inverse of RF_GetRFMode's mapping: 0 becomes 13, 1
                        // keeps the initial 5, 2 becomes 7, 3 becomes 11 and 4 becomes 255 when
                        // supported.
                        int protocolRFMode = 5;
                        switch (RFMode) {
                            case 0:
                                protocolRFMode = 13;
                                break;
                            case 2:
                                protocolRFMode = 7;
                                break;
                            case 3:
                                protocolRFMode = 11;
                                break;
                            case 4:
                                // Autoset needs the RFID version read from property 22 to parse,
                                // through ByteUtils2.parseVersion, to at least 205230904. On older
                                // firmware protocolRFMode stays 5, which RF_GetRFMode reports back
                                // as 1, and the call still returns the write's result.
                                String rfidVersion = Integer.toString(this.protocol.getProperty(22));
                                DebugLog.log(3, true, TAG, "RF mode is selected Autoset, RFID version = " + rfidVersion);
                                if (ByteUtils2.parseVersion(rfidVersion) >= 205230904) {
                                    protocolRFMode = 255;
                                } else {
                                    DebugLog.log(3, true, TAG, rfidVersion + " version is not supported");
                                }
                                break;
                            default:
                                break;
                        }

                        return this.protocol.setSetting(24, Integer.toString(protocolRFMode));
                    } else {
                        DebugLog.log(0, true, TAG, "RFmode range = SDConsts.RFMode.DSB_ASK_1 ~ SDConsts.RFMode.AUTO_SET");
                        return -3;
                    }
                default:
                    return -1;
            }
        }
    }

    /**
     * Only type 2 has this setting, under key 90; type 1 returns -36.
     */
    @Override
    public int RF_GetRFExpansionMode() {
        DebugLog.log(3, true, TAG, "RF_GetRFExpansionMode");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return -36;
                case 2:
                    return this.protocol.getSetting(90);
                default:
                    return -1;
            }
        }
    }

    /**
     * The mode is written under key 90 on type 2 without a range check.
     */
    @Override
    public int RF_SetRFExpansionMode(int mode) {
        DebugLog.log(3, true, TAG, "RF_SetRFExpansionMode");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return -36;
                case 2:
                    return this.protocol.setSetting(90, Integer.toString(mode));
                default:
                    return -1;
            }
        }
    }

    /**
     * Key 33, the one RF_SetSingulationControl writes, is read as a parameter on type 1 and a
     * property on type 2.
     */
    @Override
    public int RF_GetSingulationControl() {
        DebugLog.log(3, true, TAG, "RF_GetSingulationControl");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(33);
                case 2:
                    return this.protocol.getProperty(33);
                default:
                    return -1;
            }
        }
    }

    /**
     * Reads key 26, which syncSettings also saves and restores around locating.
     */
    @Override
    public int RF_GetMinSingulationControl() {
        DebugLog.log(3, true, TAG, "RF_GetMinSingulationControl");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(26);
                case 2:
                    return this.protocol.getProperty(26);
                default:
                    return -1;
            }
        }
    }

    /**
     * Reads key 28, also saved and restored by syncSettings.
     */
    @Override
    public int RF_GetMaxSingulationControl() {
        DebugLog.log(3, true, TAG, "RF_GetMaxSingulationControl");

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return this.protocol.getParameter(28);
                case 2:
                    return this.protocol.getProperty(28);
                default:
                    return -1;
            }
        }
    }

    /**
     * A maxS of 0 becomes 15 before checking. Then each value must lie in 0..15 and minS ≤
     * RFSingulation ≤ maxS must hold. Example: (4, 0, 0) becomes (4, 0, 15) and passes; (4, 5, 10)
     * fails with -3 because 4 is below 5.
     */
    @Override
    public int RF_SetSingulationControl(int RFSingulation, int minS, int maxS) {
        DebugLog.log(3, true, TAG, "RF_SetSingulationControl");

        if (maxS == 0)
            maxS = 15;
        if (RFSingulation < minS || RFSingulation > maxS || RFSingulation < 0 || RFSingulation > 15 || (minS > maxS) ||
                (minS > 15) || (minS < 0) || (maxS > 15) || (maxS < 0)) {
            DebugLog.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
            return -3;
        }

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    if (maxS == 0)
                        maxS = 15;
                    if (RFSingulation < minS || RFSingulation > maxS || RFSingulation < 0 || RFSingulation > 15 ||
                            (minS > maxS) || (minS > 15) || (minS < 0) || (maxS > 15) || (maxS < 0)) {
                        DebugLog.log(0, true, TAG, "RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    } else {
                        return this.protocol.setParameter(33, Integer.toString(RFSingulation), Integer.toString(minS), Integer.toString(maxS), "0");
                    }
                case 2:
                    // Type 2 repeats only the RFSingulation range test before writing all three
                    // values to property 33.
                    if(RFSingulation<0 || RFSingulation > 15)
                    {
                        DebugLog.log(0,true, TAG,"RFSingulation range = SDConsts.RFSingulation.MIN_SINGULATION ~ SDConsts.RFSingulation.MAX_SINGULATION");
                        return -3;
                    }
                    else
                    {
                        return this.protocol.setProperty(33, Integer.toString(RFSingulation), Integer.toString(minS), Integer.toString(maxS), "0");
                    }
                default:
                    return -1;
            }
        }
    }

    /**
     * Reads key 91 on type 2; type 1 returns -36. No debug log line is written for this call.
     */
    @Override
    public int RF_GetTagFocus() {
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    return -36;
                case 2:
                    return this.protocol.getSetting(91);
                default:
                    return -1;
            }
        }
    }


    @Override
    public int RF_ResetConfigToFactoryDefaults() {
        DebugLog.log(3, true, TAG, "RF_ResetConfigToFactoryDefaults");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch (this.protocol.getModuleType()) {
                case 1:
                    // Type 1 reports success as a boolean from the protocol, turned into 0 or -1.
                    if (this.protocol.resetFactoryDefaults()) {
                        return 0;
                    }
                    return -1;
                case 2:
                    // When the type 2 reset returns false, control falls through into default and
                    // the result is -1.
                    if (this.protocol.resetFactoryConfig()) {
                        return 0;
                    }
                default:
                    return -1;
            }
        }
    }

    /**
     * Synchronized, so two antenna calls on this reader cannot interleave. When SD_GetType reports
     * 1, the host serial decides the range: the first marker tested below allows antennas 1..4,
     * the second 1..2, and any other serial gives -36. SD_GetType as written in this class returns
     * 0, which takes the final else and returns -36.
     */
    @Override
    public synchronized int RF_SetEnableAntennaPort(int antenna) {
        DebugLog.log(3, true, TAG, "RF_SetEnableAntennaPort = " + antenna);

        String hostSerialNumber = this.SD_GetHostSerialNumber();
        if (this.SD_GetType() == 1) {
            // A null host serial skips the range checks and goes straight to the guards.
            if (hostSerialNumber != null) {
                if (hostSerialNumber.contains("FX50")) {
                    if (antenna > 4 || antenna < 1) {
                        DebugLog.log(0, true, TAG, "RFID Antenna range = SDConsts.RFAntenna.ANTENNA_INTERNAL_1 ~ SDConsts.RFAntenna.ANTENNA_EXTERNAL_2");
                        return -3;
                    }
                } else {
                    if (!hostSerialNumber.contains("X40")) {
                        return -36;
                    }

                    if (antenna > 2 || antenna < 1) {
                        DebugLog.log(0, true, TAG, "RFID Antenna range = SDConsts.RFAntenna.ANTENNA_INTERNAL_1 ~ SDConsts.RFAntenna.ANTENNA_INTERNAL_2");
                        return -3;
                    }
                }
            }


            try {
                if (!this.BT_IsEnabled()) {
                    return -15;
                } else if (!this.isBTConnected()) {
                    return -5;
                } else if (!this.checkCondition()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (this.checkHotswapState()) {
                    return -37;
                } else {
                    int retResult;
                    switch (this.protocol.getModuleType()) {
                        case 1:
                            return -36;
                        case 2:
                            // Only type 2 sets the port, as property 87; an exception from any
                            // call inside the try becomes -1.
                            retResult = this.protocol.setProperty(87, Integer.toString(antenna), null, null, "0");
                            return retResult;
                        default:
                            break;
                    }

                    return -1;
                }
            } catch (Exception e) {
                DebugLog.log(0, true, TAG, "Exception ...");
                return -1;
            }
        } else {
            return -36;
        }
    }

    @Override
    public synchronized int RF_GetEnableAntennaPort() {
        DebugLog.log(3, true, TAG, "RF_GetEnableAntennaPort");

        try {
            if (!this.BT_IsEnabled()) {
                return -15;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                switch (this.protocol.getModuleType()) {
                    case 1:
                        return -36;
                    case 2:
                        return this.protocol.getProperty(88);
                    default:
                        return -1;
                }
            }
        } catch (Exception e) {
            DebugLog.log(0, true, TAG, "Exception ...");
            return -1;
        }
    }


    /**
     * (ko)특정 Tag의 Focus 설정/해제 함수</br>
     * (en)Setting/Releasing Function for Specific Tag Focus
     *
     * @param mode (ko)설정 플래그(0 또는 1)</br>
     *             (en)Setting flag (0 or 1)
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetTagFocus(int mode) {

        // The mode is checked before any connection guard, so an invalid value gives -3 even with
        // Bluetooth off.
        if (mode != 0 && mode != 1) {
            DebugLog.log(0, true, TAG
                    , "Tag Focus value must set 0 or 1");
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

        // Stays -1 for module types other than 1 and 2.
        int result = -1;

        // 1 and 2 are the two supported RF module types
        switch (protocol.getModuleType()) {
            case 1:
                result = -36;
                break;
            case 2:
                // Key 91 is the one RF_GetTagFocus reads back on type 2.
                result = protocol.setConfigE710(91, Integer.toString(mode));
                break;
        }
        return result;

    }

    /**
     * (ko)리더의 RF 지역을 가져오는 함수</br>
     * (en)Get the reader's RF region
     *
     * @return (ko)RFRegion 값, 음수: 에러</br>
     * (en)RFRegion value, Minus: Error
     */
    @Override
    public int RF_GetRegion() {
        DebugLog.log(3, true, TAG, "RF_GetRegion");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Key 11 is the same region key that RF_SetRegion and RF_SetRegionISO write.
                result = protocol.getIntSetting(11);
                break;
            case 2:
                result = protocol.getIntSettingE710(11);
                break;
        }
        return result;

    }

    /**
     * (ko)리더의 RF 지역을 설정하는 함수</br>
     * (en)Setting Reader RF region function
     *
     * @param RFRegion (ko)RFRegion의 속성 참조</br>
     *                 (en)Refer to RFRegion property
     * @return (ko)&#48;: 성공, 음수: 에러</br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetRegion(int RFRegion) {
        DebugLog.log(3, true, TAG, "RF_SetRegion");
        // The region range 0..39 is checked before the Bluetooth state, so a bad region returns -3
        // even when disconnected.
        if (RFRegion > 39) {
            DebugLog.log(0, true, TAG
                    , "RFRegion range = SDConsts.RFRegion.REGION_START ~ "
                            + "SDConsts.RFRegion.REGION_END");
            return -3;
        } else if (RFRegion < 0) {
            DebugLog.log(0, true, TAG
                    , "RFRegion range = SDConsts.RFRegion.REGION_START ~ "
                            + "SDConsts.RFRegion.REGION_END");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // resolveCommand checks that the sled serial allows this region and sets its RF
                // power limit; only a 0 from it lets the region write proceed, so the limit may
                // already be changed when the call returns -1.
                result = resolveCommand(RFRegion);
                if (result != 0) {
                    return -1;
                }

                result = protocol.setConfig(11, Integer.toString(RFRegion));
                break;
            case 2:
                // Type 2 uses the serial rules of canChangeRegionLegacy through
                // resolveCommandByDevice.
                result = resolveCommandByDevice(RFRegion);
                if (result != 0) {
                    return -1;
                }

                // region 32 (CHILE) gets an extra setup step first
                if(RFRegion == 32)
                    sendSetupCommand(RFRegion);

                // Key 11 is written as the decimal region number, after the extra step for region
                // 32 when it applies.
                result = protocol.setConfigE710(11, Integer.toString(RFRegion));
                break;
        }
        return result;
    }

    /**
     * (ko)이 장치에서 사용할 수 있는 모든 RF 지역을 가져오는 함수</br>
     * (en)Get all available RF regions at this device
     *
     * @return (ko)"RFRegion:" 뒤에 지역=값 목록, 알 수 없으면 "RFRegion:UNKNOWN=-1;", 에러면 에러 값 문자열</br>
     * (en)"RFRegion:" followed by name=value pairs, "RFRegion:UNKNOWN=-1;" if unknown,
     * or the error value as a string
     */
    @Override
    public String RF_GetAvailableRegionAtThisDevice() {
        DebugLog.log(3, true, TAG, "RF_GetAvailableRegionAtThisDevice");
        if (!BT_IsEnabled()) {
            // Guard failures come back as decimal strings, such as "-15", since this call returns
            // text.
            return Integer.toString(-15);
        }

        if (!isBTConnected()) {
            return Integer.toString(-5);
        }
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (checkHotswapState()) {
            return Integer.toString(-37);
        }

        String result = null;

        switch (protocol.getModuleType()) {
            case 1:
                // The serial from command 9 is tested against marker groups in order, and the
                // first hit decides the returned list. A serial carrying the CL marker also
                // contains the C marker, so it enters the C branch and is split there into
                // CHILE=32 or CHINA=7.
                result = processSDCmdString((byte) 9);

                if (result != null) {
                    if (result.contains("RFR900J1") || result.contains("RFR900SJ1")
                            || result.contains("RFR971J1") || result.contains("RFR971SJ1")) {
                        return "RFRegion:JAPAN_1=13;";
                    }

                    if (result.contains("RFR900J2") || result.contains("RFR900SJ2")
                            || result.contains("RFR971J2") || result.contains("RFR971SJ2")) {
                        return "RFRegion:JAPAN_2=14;";
                    }

                    if (result.contains("RFR900W") || result.contains("RFR900SW")
                            || result.contains("RFR971W") || result.contains("RFR971SW")) {
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    }

                    if (result.contains("RFR900C") || result.contains("RFR900SC")
                            || result.contains("RFR971C") || result.contains("RFR971SC")) {
                        if (result.contains("RFR900CL") || result.contains("RFR900SCL")) {
                            return "RFRegion:CHILE=32;";
                        } else {
                            return "RFRegion:CHINA=7;";
                        }
                    }

                    if (result.contains("RFR900DZ") || result.contains("RFR900SDZ")
                            || result.contains("RFR971DZ") || result.contains("RFR971SDZ")) {
                        return "RFRegion:ALGERIA=30;";
                    }

                    if (result.contains("RFR900MA") || result.contains("RFR900SMA")
                            || result.contains("RFR971MA") || result.contains("RFR971SMA")) {
                        return "RFRegion:MOROCCO=17;";
                    }

                    if (result.contains("RFR900EG") || result.contains("RFR900SEG")
                            || result.contains("RFR971EG") || result.contains("RFR971SEG")) {
                        return "RFRegion:EGYPT=31;";
                    }
                    if (result.contains("RFR900IL") || result.contains("RFR900SIL")
                            || result.contains("RFR971IL") || result.contains("RFR971SIL")) {
                        return "RFRegion:ISRAEL=12;";
                    }
                    if (result.contains("RFR900N") || result.contains("RFR900SN")
                            || result.contains("RFR971N") || result.contains("RFR971SN")) {
                        // The N-family list is the widest, with 24 region entries for type 1.
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;PARAGUAY=39";
                    }
                }
                break;
            case 2:
                result = processSDCmdStringE710((byte) 9);

                if (result != null) {
                    if (result.contains("RFR901J1") || result.contains("RFR901SJ1")
                            || result.contains("RFR971J1") || result.contains("RFR971SJ1")) {
                        return "RFRegion:JAPAN_1=13;";
                    }

                    if (result.contains("RFR901J2") || result.contains("RFR901SJ2")
                            || result.contains("RFR971J2") || result.contains("RFR971SJ2")) {
                        return "RFRegion:JAPAN_2=14;";
                    }

                    // For type 2, one specific W-family serial is excluded here and picked up
                    // later in the N-family test, so it gets the wider list.
                    if ((result.contains("RFR901W") || result.contains("RFR901SW")
                            || result.contains("RFR971W") || result.contains("RFR971SW"))
                            && !result.contains("RFR901WLAUNBA011")
                    ) {
                        return "RFRegion:ETSI=1;INDIA=9;IRAN=11;JORDAN=15;RUSSIA=29;CAMBODIA=36;MYANMAR=37;";
                    }

                    if (result.contains("RFR901C") || result.contains("RFR901SC")
                            || result.contains("RFR971C") || result.contains("RFR971SC")) {
                        if (result.contains("RFR901CL") || result.contains("RFR901SCL")) {
                            return "RFRegion:CHILE=32;";
                        } else {
                            return "RFRegion:CHINA=7;";
                        }
                    }

                    if (result.contains("RFR901DZ") || result.contains("RFR901SDZ")
                            || result.contains("RFR971DZ") || result.contains("RFR971SDZ")) {
                        return "RFRegion:ALGERIA=30;";
                    }

                    if (result.contains("RFR901MA") || result.contains("RFR901SMA")
                            || result.contains("RFR971MA") || result.contains("RFR971SMA")) {
                        return "RFRegion:MOROCCO=17;";
                    }

                    if (result.contains("RFR901EG") || result.contains("RFR901SEG")
                            || result.contains("RFR971EG") || result.contains("RFR971SEG")) {
                        return "RFRegion:EGYPT=31;";
                    }
                    if (result.contains("RFR900IL") || result.contains("RFR900SIL")
                            || result.contains("RFR971IL") || result.contains("RFR971SIL")) {
                        return "RFRegion:ISRAEL=12;";
                    }
                    if (result.contains("RFR901N") || result.contains("RFR901SN")
                            || result.contains("RFR901WLAUNBA011")
                            || result.contains("RFR971N") || result.contains("RFR971SN")) {
                        // The type 2 list matches the type 1 list plus ETSI_UPPER=38.
                        return "RFRegion:KOREA=0;FCC=2;AUSTRALIA=3;BANGLADESH=4;BRAZIL=5;BRUNEI=6;HONGKONG=8;INDONESIA=10;MALAYSIA=16;NEW_ZEALAND=18;PAKISTAN=19;PERU=20;PHILIPPINES=21;SINGAPORE=22;SOUTH_AFRICA=23;TAIWAN=24;THAILAND=25;URUGUAY=26;VENEZUELA=27;VIETNAM=28;GUATEMALA=33;MACAO=34;NICARAGUA=35;ETSI_UPPER=38;PARAGUAY=39";
                    }
                }
                break;
        }

        // Reached when the serial is null, matches no marker, or the module type is neither 1 nor
        // 2.
        return "RFRegion:UNKNOWN=-1;";
    }

    /**
     * (ko)RFID 모듈의 버전 정보를 가져오는 함수</br>
     * (en)Get version information of RFID module function
     *
     * @return (ko)버전 정보 문자열</br>
     * (en)Version information string
     */
    @Override
    public String RF_GetLibVersion() {
        DebugLog.log(3, true, TAG, "RF_GetLibVersion");
        if (!BT_IsEnabled()) {
            return Integer.toString(-15);
        }

        if (!isBTConnected()) {
            // A link not in state 2 yields the word "Error" here, while the other guard failures
            // yield numeric strings.
            return "Error";
        }
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (checkHotswapState()) {
            return Integer.toString(-37);
        }

        String strSWVer = null;

        switch (protocol.getModuleType()) {
            case 1:
                strSWVer = protocol.getStringSetting(21);
                break;
            case 2:
                strSWVer = protocol.getStringSettingE710(21);
                break;
        }
        // null for module types other than 1 and 2.
        return strSWVer;

    }

    /**
     * (ko)RSSI Tracking 상태를 가져오는 함수</br>
     * (en)Get RSSI Tracking status function
     *
     * @return (ko)&#48;: 상태 OFF, &#49;: 상태 ON, 음수: 에러
     * </br>
     * (en)&#48;: Status OFF, &#49;: Status ON, Minus: Error
     */
    @Override
    public int RF_GetRssiTrackingState() {
        DebugLog.log(3, true, TAG, "RF_GetRssiTrackingState");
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

        String reply = null;

        switch (protocol.getModuleType()) {
            case 1:
                reply = protocol.getStringSetting(17);
                break;
            case 2:
                reply = protocol.getStringSettingE710(17);
                break;
        }
        int trackingState = 0;

        // A null or empty reply, which includes unknown module types that leave reply null, gives
        // -1; otherwise the text is converted with ByteUtils2.toInt.
        if (reply != null && !"".equals(reply)) {
            trackingState = ByteUtils2.toInt(reply);
        } else {
            return -1;
        }

        return trackingState;

    }


    /**
     * (ko)RSSI Tracking 상태를 설정하는 함수</br>
     * (en)Setting RSSI Tracking status function
     *
     * @param RFRssi (ko)RFRssi의 속성 참조</br>
     *               (en)Refer to RFRssi property
     * @return (ko)&#48;: 성공, 음수: 에러</br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetRssiTrackingState(int RFRssi) {
        DebugLog.log(3, true, TAG, "RF_SetRssiTrackingState");
        // Only 0 and 1 pass; the value is written under key 17 as decimal text.
        if (RFRssi < 0 || RFRssi > 1) {
            DebugLog.log(0, true, TAG
                    , "RFRssi range = SDConsts.RFRssi.ON or SDConsts.RFRssi.OFF");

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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSetting(17, Integer.toString(RFRssi));
                break;
            case 2:
                result = protocol.setSettingE710(17, Integer.toString(RFRssi));
                break;
        }
        return result;

    }

    /**
     * (ko)Session 상태를 가져오는 함수</br>
     * (en)Get session status function
     *
     * @return (ko)RFSession 값, 음수: 에러</br>
     * (en)RFSession value, Minus: Error
     */
    @Override
    public int RF_GetSession() {
        DebugLog.log(3, true, TAG, "RF_GetSession");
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

        int result = -1;
        String strSession = null;

        switch (protocol.getModuleType()) {
            case 1:
                strSession = protocol.getStringSetting(38);
                // Type 1 returns the session as text and an empty reply gives -1; type 2 returns
                // the number directly.
                if ("".equals(strSession)) {
                    return -1;
                } else {
                    result = ByteUtils2.toInt(strSession);
                }
                break;
            case 2:
                result = protocol.sendIntCommandE710(38);
                break;
        }
        return result;

    }

    /**
     * (ko)특정 Session을 설정하는 함수</br>
     * (en)Specific Session setting function
     *
     * @param RFSession (ko)RFSession의 속성 참조</br>
     *                  (en)Refer to RFSession property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetSession(int RFSession) {
        DebugLog.log(3, true, TAG, "RF_SetSession");
        // Sessions 0..3 pass; the two out-of-range branches log the same message and return -3.
        if (RFSession > 3) {
            DebugLog.log(0, true, TAG
                    , "RFSession range = SDConsts.RFSession.SESSION_S0 ~ "
                            + "SDConsts.RFSession.SESSION_S3");

            return -3;
        } else if (RFSession < 0) {
            DebugLog.log(0, true, TAG
                    , "RFSession range = SDConsts.RFSession.SESSION_S0 ~ "
                            + "SDConsts.RFSession.SESSION_S3");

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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSetting(38, Integer.toString(RFSession));
                break;
            case 2:
                // Type 2 uses the extended write with three nulls, type 1 the plain write, both
                // under key 38.
                result = protocol.setSettingExtendedE710(38, Integer.toString(RFSession)
                        , null, null, null);
                break;
        }
        return result;

    }

    /**
     * (ko)Toggle값을 가져오는 함수</br>
     * (en)Get Toggle function
     *
     * @return (ko)RFToggle 값, 음수: 에러
     * </br>
     * (en)RFToggle value, Minus: Error
     */
    @Override
    public int RF_GetToggle() {
        DebugLog.log(3, true, TAG, "RF_GetToggle");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Reads key 40, the key RF_SetToggle writes and syncSettings forces to 1 during
                // locating.
                result = protocol.sendIntCommand(40);
                break;
            case 2:
                result = protocol.sendIntCommandE710(40);
                break;
        }
        return result;

    }

    /**
     * (ko)Toggle값을 설정하는 함수</br>
     * (en)Setting Toggle value
     *
     * @param RFToggle (ko)RFToggle의 속성 참조</br>
     *                 (en)Refer to RFToggle property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetToggle(int RFToggle) {
        DebugLog.log(3, true, TAG, "RF_SetToggle");
        // Only 0 and 1 pass; the value is written under key 40 with a trailing "0" on both module
        // types.
        if (RFToggle > 1) {
            DebugLog.log(0, true, TAG
                    , "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
            return -3;
        } else if (RFToggle < 0) {
            DebugLog.log(0, true, TAG
                    , "RFToggle range = SDConsts.RFToggle.ON or SDConsts.RFToggle.OFF");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSettingExtended(40, Integer.toString(RFToggle),
                        null, null, "0");
                break;
            case 2:
                result = protocol.setSettingExtendedE710(40, Integer.toString(RFToggle),
                        null, null, "0");
                break;
        }
        return result;

    }

    /**
     * (ko)모든 Selection 설정을 지우는 함수</br>
     * (en)Remove all Selection settings function
     *
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_RemoveSelection() {
        DebugLog.log(3, true, TAG, "RF_RemoveSelection");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Clears selection by writing "0" under key 27 with "0" in the fourth and fifth
                // slots; type 2 makes the same call through its own method.
                result = protocol.setSettingExtended(27, "0", null, "0", "0");
                break;
            case 2:
                result = protocol.setSettingExtendedE710(27, "0", null, "0", "0");
                break;
        }

        return result;

    }

    /**
     * (ko)특정 Selection을 설정하는 함수</br>
     * (en)Specific Selection setting Function
     *
     * @param selectionCriteria (ko)SelectionCriterias의 속성 참조</br>
     *                          (en)Refer to SelectionCriterias property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetSelection(SelectionCriterias selectionCriteria) {
        DebugLog.log(3, true, TAG, "RF_SetSelection");
        // A null object, or a criteria count outside 1..8, returns -3 before any connection guard.
        // Key 37 carries the criteria on both module types.
        if (selectionCriteria == null
                || selectionCriteria.getCriteria().size()
                < 1
                || selectionCriteria.getCriteria().size()
                > 8) {
            DebugLog.log(0, true, TAG, "selectionCriteria is null or "
                    + "selectionCriteria's size < SelectionCriterias.CRITERIA_MIN_COUNT"
                    + " or size > SelectionCriterias.CRITERIA_MAX_COUNT");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSelection(37, selectionCriteria);
                break;
            case 2:
                result = protocol.setSelectionE710(37, selectionCriteria);
                break;
        }
        return result;

    }

    /**
     * (ko)현재 설정된 Selection을 가져오는 함수</br>
     * (en)Get current Selection setup function
     *
     * @return (ko)SelectionCriterias의 속성 참조</br>
     * (en)Refer to SelectionCriterias property
     */
    @Override
    public SelectionCriterias RF_GetSelection() {

        DebugLog.log(3, true, TAG, "RF_GetSelection");
        // Every failed guard returns null, so a null result does not say which check failed.
        if (!BT_IsEnabled()) {
            return null;
        }

        if (!isBTConnected()) {
            return null;
        }
        if (!checkCondition()) {
            return null;
        }
        if (isCommandBlocked()) {
            return null;
        }

        if (isCommandProcessing()) {
            return null;
        }

        if (checkHotswapState()) {
            return null;
        }

        SelectionCriterias selectionCriteria = null;

        switch (protocol.getModuleType()) {
            case 1:
                // Key 30 is read here, while RF_SetSelection writes key 37.
                selectionCriteria = protocol.getSelection(30);
                break;
            case 2:
                selectionCriteria = protocol.getSelectionE710(30);
                break;
        }

        return selectionCriteria;
    }

    /**
     * (ko)RF Module 을 Reboot 하는 함수</br>
     * (en)Reboot RF Module function
     *
     * @return (ko)&#48;: 성공, 음수: 에러</br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_ModuleReboot() {
        DebugLog.log(3, true, TAG, "RF_ModuleReboot");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Command 36 goes out through the int command path on both module types; unknown
                // types give -1.
                result = protocol.sendIntCommand(36);
                break;
            case 2:
                result = protocol.sendIntCommandE710(36);
                break;
        }

        return result;

    }

    /**
     * (ko)Dwell time 값을 가져오는 함수</br>
     * (en)Get Dwell time function
     *
     * @return (ko)Dwell time 정보</br>
     * (en)Dwell time information
     */
    @Override
    public int RF_GetDwelltime() {
        DebugLog.log(3, true, TAG, "RF_GetDwelltime");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                // Reads key 19, which RF_SetDwelltime writes and syncSettings forces to 50 during
                // locating.
                result = protocol.sendIntCommand(19);
                break;
            case 2:
                result = protocol.sendIntCommandE710(19);
                break;
        }

        return result;

    }

    /**
     * (ko)Dwell time 값을 설정하는 함수</br>
     * (en)Setting Dwell time value function
     *
     * @param RFDwell (ko)RFDwell의 속성 참조</br>
     *                (en)Refer to RFDwell property
     * @return (ko)&#48;: 성공, 음수: 에러 </br>
     * (en)&#48;: Success, Minus: Error
     */
    @Override
    public int RF_SetDwelltime(int RFDwell) {
        DebugLog.log(3, true, TAG, "RF_GetDwelltime");
        // Dwell time must lie in 50..400; outside it the call returns -3 before any guard.
        if (RFDwell > 400) {
            DebugLog.log(0, true, TAG
                    , "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
            return -3;
        } else if (RFDwell < 50) {
            DebugLog.log(0, true, TAG
                    , "RFDwell range = SDConsts.RFDwell.MIN_DWELL ~ SDConsts.RFDwell.MAX_DWELL");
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

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.setSettingExtended(19, Integer.toString(RFDwell)
                        , null, null, "0");
                break;
            case 2:
                result = protocol.setSettingExtendedE710(19, Integer.toString(RFDwell)
                        , null, null, "0");
                break;
        }

        return result;

    }

    /**
     * (ko)현재 RFM Hardware Revision을 가져오는 함수</br>
     * (en)Getting RFM Hardware Revision function
     *
     * @return (ko)RFM Hardware Revision 정보 문자열</br>
     * (en)RFM Hardware Revision information string
     */
    @Override
    public String RF_GetRFIDVersion() {
        DebugLog.log(3, true, TAG, "RF_GetRFIDVersion");
        if (!BT_IsEnabled()) {
            return Integer.toString(-15);
        }

        // As in RF_GetLibVersion, a link not in state 2 yields "Error" instead of a numeric code.
        if (!isBTConnected()) {
            return "Error";
        }
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (checkHotswapState()) {
            return Integer.toString(-37);
        }

        switch (protocol.getModuleType()) {
            case 1: {
                // The version comes back as an int and is turned into decimal text, so an error
                // code reaches the caller as its digits, e.g. -4 becomes "-4".
                int result = protocol.sendIntCommand(22);

                return Integer.toString(result);
            }
            case 2: {
                int result = protocol.sendIntCommandE710(22);
                return Integer.toString(result);
            }
        }

        return "Error";

    }

    /**
     * (ko)RFID 모듈의 펌웨어 업데이트 함수.
     * Charge 중에만 업데이트 할 수 있으며 업데이트 중에는 Charge 케이블을 분리하지 마세요.</br>
     * RFID Firmware Update Function.
     * Update only run while charging and do not disconnect cable while updating.
     *
     * @param filepath 펌웨어 파일경로.
     * @return (ko)성공:&#48;, 실패:음수</br>
     * Success:&#48;, Fail:Minus
     */
    @Override
    public int RF_UpdateRFIDFirmware(String filepath) {
        DebugLog.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        // The path is checked only after the Bluetooth and link guards, so a null path while
        // disconnected reports -5 rather than -3.
        if (filepath == null) {
            return -3;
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

        // SD_GetChargeState runs its own guard chain; any result other than 1, including a
        // negative error, gives -14. No hot-swap check is made before the update.
        if (SD_GetChargeState() != 1) {
            return -14;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.updateFirmwareFromPath(filepath);
                break;
            case 2:
                result = protocol.updateFirmwareFromPathE710(filepath);
                break;
        }

        return result;

    }

    /**
     * (ko)RFID 모듈의 펌웨어 업데이트 함수.
     * Charge 중에만 업데이트 할 수 있으며 업데이트 중에는 Charge 케이블을 분리하지 마세요.</br>
     * RFID Firmware Update Function.
     * Update only run while charging and do not disconnect cable while updating.
     *
     * @param uri 펌웨어 파일경로.
     * @return (ko)성공:&#48;, 실패:음수</br>
     * Success:&#48;, Fail:Minus
     */
    @Override
    public int RF_UpdateRFIDFirmware(Uri uri) {
        DebugLog.log(3, true, TAG, "RF_UpdateRFIDFirmware");
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }
        // Rejects a null uri before the remaining guards; as with the path overload, the sled must
        // be charging.
        if (uri == null || uri.toString() == null) {
            return -3;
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
        // Same charging requirement as the path overload: anything but 1 from SD_GetChargeState
        // gives -14.
        if (SD_GetChargeState() != 1) {
            return -14;
        }

        int result = -1;

        switch (protocol.getModuleType()) {
            case 1:
                result = protocol.updateFirmwareFromUri(uri);
                break;
            case 2:
                result = protocol.updateFirmwareFromUriE710(uri);
                break;
        }

        return result;

    }

    /**
     * (en) Get the RF Session Target information function.
     *
     * @return (ko)&#48;: 상태 A, &#49;: 상태 B, 음수: 에러
     * </br>
     * (en)&#48;: Status A, &#49;: Status B, Minus: Error
     */
    @Override
    public int RF_GetInventorySessionTarget() {
        DebugLog.log(3, true, TAG, "RF_GetInventorySessionTarget");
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

        int target = -1;
        String strtarget = null;

        switch (protocol.getModuleType()) {
            case 1:
                // Type 1 returns the target as text and an empty reply gives -1; type 2 returns
                // the number directly.
                strtarget = protocol.getStringSetting(25);
                if ("".equals(strtarget)) {
                    return -1;
                } else {
                    target = ByteUtils2.toInt(strtarget);
                }
                break;
            case 2:
                target = protocol.sendIntCommandE710(25);
                break;
        }
        return target;
    }


	@Override
	public int RF_SetInventorySessionTarget(int RFInvSessionTarget) {
		DebugLog.log(3, true, TAG, "RF_SetInventorySessionTarget");

		// Targets 0 and 1 pass; the value is written under key 25 as decimal text.
		if (RFInvSessionTarget > 1 || RFInvSessionTarget < 0) {
			DebugLog.log(0, true, TAG,
					"RFInvSessionTarget range = SDConsts.RFInvSessionTarget.TARGET_A ~ SDConsts.RFInvSessionTarget.TARGET_B");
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
				// Type 1 reads key 39 as text and converts it; an empty reply gives -1.
				String flag = protocol.getConfigString(39);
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

		// Flags 1..3 pass; syncSettings forces 3 during locating and restores the saved value
		// afterwards.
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

		// Delegates with EPC decoding off.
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
		// Inventory requires sled trigger mode 0 (isRFIDMode); any other mode, or an error from
		// the trigger-mode query, returns -6.
		if (!isRFIDMode()) {
			return -6;
		}

		// The decode flag is stored on the protocol before the module branch, so it stays set even
		// if a later step fails.
		protocol.epcDecode = isEPCDecode;
		switch (protocol.getModuleType()) {
			case 1:
				// processSDCmd(1) is the same query SD_GetBatteryStatus makes; a reading of 7 or
				// below, or any negative error, stops with -12 before inventory state is touched.
				if (processSDCmd((byte) 1) <= 7) {
					return -12;
				}
				// A fresh or reset InventoryState marks this start as one that did not save
				// settings; syncSettings is not called on this path.
				if (inventoryState == null) {
					inventoryState = new InventoryState();
				} else {
					inventoryState.reset();
				}
				// Selection is prepared with code 18, shared by the plain, RSSI-limited,
				// phase/frequency, locating and encoding starts; the custom inventory uses 47.
				if (!protocol.applyInventorySelection(enableSelection, 18)) {
					return -1;
				}
				// The type 1 option write is not checked, while type 2 below aborts with -1 when
				// it fails.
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

	/**
	 * Same preparation as RF_PerformInventory with EPC decoding off, but neither module type sets
	 * the inventory option; rssiLimitation is passed through without a range check.
	 */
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

	/**
	 * Identical to RF_PerformInventory with decoding off, except that the last two start flags are
	 * true on both module types.
	 */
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

	/**
	 * Identical to RF_PerformInventory with decoding off, except that the fourth start flag is
	 * true.
	 */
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

		// epc is hex text: non-empty, of even length and at most 64 characters, so at most 32
		// bytes; otherwise -3 before any guard.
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

				// Type 1 first saves the settings under keys 33, 26, 28, 52, 19, 31, 40 and 39 and
				// forces fixed values (see syncSettings); RF_StopInventory restores them after a
				// successful stop. Any failure here returns -1 and may leave some settings already
				// changed.
				int state = syncSettings(true);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 1 = " + state);
					return -1;
				}

				// select only the tag whose EPC matches the target
				SelectionCriterias selectionCriteria = new SelectionCriterias();
				// The mask length is in bits, four per hex character: a 24-character EPC gives 96.
				state = selectionCriteria.makeCriteria(1, epc, 4, 4 * epc.length(), 0);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 2 = " + state);
					return -1;
				}

				// RF_SetSelection runs the full guard chain again before writing the criteria
				// under key 37.
				state = RF_SetSelection(selectionCriteria);
				if (state != 0) {
					DebugLog.log(0, true, TAG, "Error reason 3 = " + state);
					return -1;
				}

				if (!protocol.applyInventorySelection(true, 18)) {
					return -1;
				}
				protocol.setInventoryOption(false);
				// Turbo off, ignorePC on and the third flag true; no other startInventory call in
				// this class sets that third flag.
				return protocol.startInventory(false, true, true, false, false, false);
			case 2:
				// Type 2 skips syncSettings and leaves inventoryState as it was.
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

		// Every failed precondition here returns -1, and the blocked, in-progress and hot-swap
		// tests are not applied.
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
				// Settings are restored only after a successful type 1 stop and only when the
				// inventory state reports that a restore is due; the restore's own result is not
				// returned.
				int ret = protocol.stopInventory();
				if (ret == 0) {
					if (inventoryState != null && inventoryState.needsSettingsRestore()) {
						syncSettings(false);
					}
				}
				return ret;
			case 2:
				// Type 2 has no settings snapshot to restore.
				return protocol.stopInventoryE710();
			default:
				return -1;
		}
	}

	@Override
	public int RF_BlockWrite(int RFMemType, int offset, String data, String accessPassword) {
		DebugLog.log(3, true, TAG, "RF_BlockWrite");

		// Memory type 0..3 and an 8-character access password are checked before the connection
		// guards; offset and data pass through unchecked.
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

		// Only the access password is validated; blockPtr, blockRange and action pass through
		// unchecked.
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
				// The memory bank argument is fixed at 3 on both module types.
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

		// Same argument checks as RF_BlockWrite; offset and count pass through unchecked.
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

		// Both the kill and the access password must be exactly 8 characters long.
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
				// Selection is prepared with code 10 before the kill; if that fails the call logs
				// and returns -1 without sending the kill.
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

		// Mask and action must each be 4 characters; type 1 sends them as text after preparing
		// selection with code 12.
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
					// Each accepted mask has one two-bit field set; within it, action "0000" maps
					// to 0, the higher bit alone to 1, the lower bit alone to 2 and both bits to
					// 3. Example: mask "00C0" with action "0040" gives mask 1 and actionEnum 2,
					// while action "0300" with that mask returns -3.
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
					} else if (action.equals("0008")) {
						actionEnum = 1;
					} else if (action.equals("0004")) {
						actionEnum = 2;
					} else if (action.equals("000C")) {
						actionEnum = 3;
					} else {
						DebugLog.log(0, true, TAG, "Action Error");
						return -3;
					}
				} else if (lockMask.equals("0003")) {
					mask = 4;
					if (action.equals("0000")) {
						actionEnum = 0;
					} else if (action.equals("0002")) {
						actionEnum = 1;
					} else if (action.equals("0001")) {
						actionEnum = 2;
					} else if (action.equals("0003")) {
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
				// Type 2 receives the two indices instead of the text mask and action.
				return protocol.lockE710(mask, actionEnum, accessPassword);
			default:
				return -1;
		}
	}

	@Override
	public int RF_PerformInventoryCustom(int RFMemType, int startlocation, int length, String accessPassword,
			boolean enableSelection) {
		DebugLog.log(3, true, TAG, "RF_PerformInventoryCustom");

		// Memory type and access password are validated; startlocation and length pass through
		// unchecked.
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
				// Selection code 47 is used only by this custom inventory; on type 1 the option
				// write result is not checked.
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
					// Type 2 first loads the read parameters into the module and stops with -1 if
					// that fails, then starts the custom inventory with the same values.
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
				// Selection is prepared with code 13 on both types; a failed preparation gives -1
				// with no read sent.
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


    @Override
    public int RF_WRITE(int RFMemType, int startlocation, String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WRITE");
        if (checkMemType(RFMemType) == -3)
            return -3;
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // From here on the module is chosen through protocol.getModel(); values other than 1 and 2
        // fall out of the switch to -1.
        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 14)) {
                    DebugLog.log(3, true, TAG, "@RF_WRITE::enableSelection error");
                    return -1;
                }
                // Code 14 is passed both to the selection step and to the write itself.
                return protocol.writeMemory(RFMemType, startlocation, data, accessPassword, 14);
            case 2:
                if (!protocol.configureSelection(enableSelection, 14)) {
                    DebugLog.log(3, true, TAG, "@@RF_WRITE::enableSelection error");
                    return -1;
                }
                return protocol.writeMemoryE710(RFMemType, startlocation, data, accessPassword, 14);
        }
        return -1;
    }

    @Override
    public int RF_BulkWrite(int reservedStartPos, String reservedData, int epcMemStartPos, String epcMemData,
                            int userMemStartPos, String userMemData, String accessPassword, int scMemType,
                            int selectStartPos, int selectMaskLengthBit, String mask) {
        DebugLog.log(3, true, TAG, "RF_BulkWrite");
        // Only scMemType and the access password are validated; the three data blocks and the
        // selection mask pass through unchecked.
        if (checkMemType(scMemType) == -3)
            return -3;
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                // Only model 2 supports bulk write, sent with code 81.
                return protocol.bulkWrite(reservedStartPos, reservedData, epcMemStartPos, epcMemData, userMemStartPos, userMemData,
                        accessPassword, scMemType, selectStartPos, selectMaskLengthBit, mask, 81);
        }
        return -1;
    }

    @Override
    public int RF_PerformInventoryEncoding(boolean turboMode, boolean enableSelection, boolean ignorePC) {
        DebugLog.log(3, true, TAG, "RF_PerformInventoryEncoding");
        // This start skips the blocked and in-progress checks that the other inventory starts
        // apply.
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;

        if (checkHotswapState())
            return -37;

        if (!isRFIDMode())
            return -6;

        // inventoryFlag is cleared before the model switch, so even a model 1 call that returns
        // -36 clears it.
        protocol.inventoryFlag = false;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                // refuse to encode when the battery level is 7 or below
                if (processSDCmdE710((byte) 1) <= 7)
                    return -12;
                if (inventoryState == null) inventoryState = new InventoryState();
                else inventoryState.reset();

                if (!protocol.configureSelection(enableSelection, 18))
                    return -1;
                if (!protocol.prepareInventory(false)) return -1;
                return protocol.startInventoryEncoding(turboMode, ignorePC, false, false, false, false);
        }
        return -1;
    }

    @Override
    public int RF_StopInventoryEncoding() {
        DebugLog.log(3, true, TAG, "RF_StopInventoryEncoding");
        // Any failed precondition returns -1, matching RF_StopInventory.
        if (!BT_IsEnabled() || !isReaderAvailable() || !isBTObjectAvailable() || !isBTConnected())
            return -1;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                return protocol.stopInventoryEncoding();
        }
        return -1;
    }

    @Override
    public synchronized int RF_SetEncodeInformation(int seqId, int targetEpcLength, String targetEpcdata,
                                                    String accessPwdToWrite, int memoryBankTypeToWrite, int dataPosToWrite,
                                                    int dataLenToWrite, String dataToWrite) {
        DebugLog.log(3, true, TAG, "RF_SetEncodeInformation");
        // Checks a sequence id in 0..65535, the memory type and the access password, then requires
        // Bluetooth on and checkCondition but not a link in state 2. The method is synchronized,
        // and model 2 receives a fixed 0 as second argument and code 86 last.
        if (checkSeqID(seqId) == -3)
            return -3;
        if (checkMemType(memoryBankTypeToWrite) == -3)
            return -3;
        if (checkAccessPassword(accessPwdToWrite) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!checkCondition())
            return -7;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                return protocol.setEncodeInformation(seqId, 0, targetEpcLength, targetEpcdata, accessPwdToWrite, memoryBankTypeToWrite,
                        dataPosToWrite, dataLenToWrite, dataToWrite, 86);
        }
        return -1;
    }

    @Override
    public int RF_WriteSwitchMode(int switchMode, String newAccessPassword, String oldAccessPassword, int scMemType,
                                  int selectStartPos, int selectMaskLengthBit, String mask) {
        DebugLog.log(3, true, TAG, "RF_WriteSwitchMode");
        // The memory type and both passwords are validated before any connection guard.
        if (checkMemType(scMemType) == -3)
            return -3;
        if (checkAccessPassword(newAccessPassword) == -3)
            return -3;
        if (checkAccessPassword(oldAccessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
            case 1:
                return -36;
            case 2:
                // Mode 0 sends the selection parameters with code 82; mode 1 sends zeros and a
                // null mask with code 83; other modes log and return -1.
                switch (switchMode) {
                    case 0:
                        return protocol.writeSwitchMode(newAccessPassword, oldAccessPassword, scMemType, selectStartPos,
                                selectMaskLengthBit, mask, 82);
                    case 1:
                        return protocol.writeSwitchMode(newAccessPassword, oldAccessPassword, 0, 0,
                                0, null, 83);
                    default:
                        DebugLog.log(3, true, TAG, "RF_WriteSwitchMode::not found mode");
                        return -1;
                }
        }
        return -1;
    }

    @Override
    public int RF_WriteAccessPassword(String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WriteAccessPassword");
        // Only the access password is checked; data is written to bank 0 at offset 2 with code 15
        // on both models.
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 15))
                    return -1;
                return protocol.writeMemory(0, 2, data,
                        accessPassword, 15);
            case 2:
                if (!protocol.configureSelection(enableSelection, 15))
                    return -1;
                return protocol.writeMemoryE710(0, 2, data,
                        accessPassword, 15);
        }
        return -1;
    }

    @Override
    public int RF_WriteKillPassword(String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WriteKillPassword");
        // Writes bank 0 with code 16; the offset passed is 2 for model 1 and 0 for model 2.
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 16))
                    return -1;
                return protocol.writeMemory(0, 2, data,
                        accessPassword, 16);
            case 2:
                if (!protocol.configureSelection(enableSelection, 16))
                    return -1;
                return protocol.writeMemoryE710(0, 0, data,
                        accessPassword, 16);
        }
        return -1;
    }

    @Override
    public int RF_WriteTagID(int startlocation, String data, String accessPassword, boolean enableSelection) {
        DebugLog.log(3, true, TAG, "RF_WriteTagID");
        // Writes bank 1 at startlocation with code 20; data is not validated here.
        if (checkAccessPassword(accessPassword) == -3)
            return -3;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.setSelection(enableSelection, 20))
                    return -1;
                return protocol.writeMemory(1, startlocation, data,
                        accessPassword, 20);
            case 2:
                if (!protocol.configureSelection(enableSelection, 20))
                    return -1;
                return protocol.writeMemoryE710(1, startlocation, data,
                        accessPassword, 20);
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_KeyInsertion(int tam, String keyData) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_KeyInsertion");
        // These NXP calls order their guards differently: argument checks, checkCondition and the
        // in-progress test come before the Bluetooth and link checks, and the blocked and hot-swap
        // tests are absent. Only model 1 supports them.
        if (checkTamType(tam) == -3)
            return -3;
        if (checkKeyData(keyData) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                // Selection is prepared with selection off and code 14 before the key goes out.
                if (!protocol.configureSelection(false, 14))
                    return -1;
                return protocol.insertNxpDnaKey(tam, keyData);
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_KeyVerification(int tam) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_KeyVerification");
        // The TAM type must be 1 or 2; verification prepares selection with code 13.
        if (checkTamType(tam) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.configureSelection(false, 13))
                    return -1;
                return protocol.verifyNxpDnaKey(tam);
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_KeyActivation(int tam) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_KeyActivation");
        // The TAM type must be 1 or 2; activation prepares selection with code 14, as key
        // insertion does.
        if (checkTamType(tam) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.configureSelection(false, 14))
                    return -1;
                return protocol.activateNxpDnaKey(tam);
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM1() {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM1");
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                // TAM1 authentication prepares selection with code 48 and takes no arguments.
                if (!protocol.configureSelection(false, 48))
                    return -1;
                return protocol.authenticateNxpDnaTam1();
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_NXP_DNA_Authenticate_TAM2(int RFNDMemType, int blockPtr, int blockLen) {
        DebugLog.log(3, true, TAG, "RF_NXP_DNA_Authenticate_TAM2");
        // Memory type 1..3, pointer 0..1 and length 0..1 are checked first; TAM2 uses selection
        // code 49.
        if (checkNdMemType(RFNDMemType) == -3)
            return -3;
        if (checkPtrPos(blockPtr) == -3)
            return -3;
        if (checkPtrLen(blockLen) == -3)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandProcessing())
            return -4;
        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;

        switch (protocol.getModel()) {
            case 1:
                if (!protocol.configureSelection(false, 49))
                    return -1;
                return protocol.authenticateNxpDnaTam2(RFNDMemType, blockPtr, blockLen);
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int RF_EnableDuplicateInventory() {
        // Not supported by this reader; returns -36 without any checks.
        return -36;
    }

    @Override
    public int RF_DisableDuplicateInventory() {
        // Not supported by this reader; returns -36 without any checks.
        return -36;
    }

    @Override
    public boolean SD_Open() {
        DebugLog.log(3, true, TAG, "SD_Open");

        // Opens with the client id "default".
        return SD_Open("default");
    }

    @Override
    public boolean SD_Open(String clientId) {
        DebugLog.log(3, true, TAG, "SD_Open with Id");
        boolean bRet = false;
        // The resolved client state is stored before the protocol opens, and the version cache is
        // dropped so the next isVersionAtLeast asks the newly opened device.
        this.pendingState = ClientIdResolver.resolve(clientId);
        this.cachedVersion = null;

        // A missing context or handler, as after SD_Close cleared the handler, leaves protocol
        // unchanged; if it is null, open is skipped and false is returned.
        if (context != null && handler != null) {
            if (protocol == null) {
                protocol = new BTProtocol(context, handler);
            } else {
                protocol.attach(context, handler);
            }
        }

        if (protocol != null) {
            bRet = protocol.open();
        }

        return bRet;
    }

    @Override
    public boolean SD_Close() {
        DebugLog.log(3, true, TAG, "SD_Close");
        boolean bRet = false;

        this.cachedVersion = null;

        // Only an initialized reader with a protocol is closed: disconnect, close, then drop the
        // handler and protocol. With the handler gone, SD_Open cannot build a new protocol until
        // getReader supplies one through reInit.
        if (isReaderAvailable() && isBTObjectAvailable()) {
            BT_Disconnect();
            protocol.close();
            if (handler != null) handler = null;
            protocol = null;
            bRet = true;
        }

        return bRet;
    }

    @Override
    public int SD_GetModel() {
        // No guard: protocol must be non-null, that is after SD_Open and before SD_Close.
        int nRet = protocol.getModel();

        return nRet;
    }

    @Override
    public String SD_GetVersion() {
        DebugLog.log(3, true, TAG, "SD_GetVersion");
        String szRet = "Error";

        if (!BT_IsEnabled()) {
            szRet = Integer.toString(-15);
            return szRet;
        }

        // A link not in state 2 returns "Error"; isVersionAtLeast then finds fewer than 15
        // characters and treats the version as unknown.
        if (!isBTConnected())
            return szRet;

        if (!checkCondition()) {
            szRet = Integer.toString(-7);
            return szRet;
        }

        if (isCommandBlocked()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (isCommandProcessing()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (checkHotswapState()) {
            szRet = Integer.toString(-37);
            return szRet;
        }

        switch (protocol.getModel()) {
            case 1:
                szRet = processSDCmdString((byte) 0);
                break;
            case 2:
                szRet = processSDCmdStringE710((byte) 0);
                break;
        }
        return szRet;
    }

    @Override
    public String SD_GetBootLoaderVersion() {
        DebugLog.log(3, true, TAG, "SD_GetBootLoaderVersion");
        String szRet = "Error";

        if (!BT_IsEnabled()) {
            szRet = Integer.toString(-15);
            return szRet;
        }

        if (!isBTConnected())
            return szRet;

        if (!checkCondition()) {
            szRet = Integer.toString(-7);
            return szRet;
        }

        if (isCommandBlocked()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (isCommandProcessing()) {
            szRet = Integer.toString(-4);
            return szRet;
        }

        if (checkHotswapState()) {
            szRet = Integer.toString(-37);
            return szRet;
        }

        switch (protocol.getModel()) {
            case 1:
                // Model 1 needs firmware at or above 20160608 by isVersionAtLeast; older firmware
                // gets the text "Not Supported API".
                if (!isVersionAtLeast(20160608)) {
                    szRet = "Not Supported API";
                } else {
                    szRet = processSDCmdString((byte) 24);
                }
                break;

            case 2:
                szRet = processSDCmdStringE710((byte) 24);
                break;
        }
        return szRet;
    }

    @Override
    public int SD_GetBatteryStatus() {
        DebugLog.log(3, true, TAG, "SD_GetBatteryStatus");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                // Command 1 is also the battery check the inventory starts use, which refuse to
                // run at 7 or below.
                nRet = processSDCmd((byte) 1);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 1);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_GetTriggerMode() {
        DebugLog.log(3, true, TAG, "SD_GetTriggerMode");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                // Command 7 returns the trigger mode; isRFIDMode treats 0 as RFID mode, and
                // SB_StartScan and BC_SetTriggerState test for 1.
                nRet = processSDCmd((byte) 7);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 7);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetTriggerMode(int SDTriggerMode) {

        DebugLog.log(3, true, TAG, "SD_SetTriggerMode");
        int nRet = -1;

        // Only 0 and 1 pass, checked before the Bluetooth state.
        if (SDTriggerMode < 0 || SDTriggerMode > 1) {
            DebugLog.log(0, true, TAG, "SDTriggerMode range = SDConsts.SDTriggerMode.RFID ~ SDConsts.SDTriggerMode.BARCODE");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        // For mode 0 the protocol is told to handle the trigger for RFID before the command goes
        // out; mode 1 sends only the command.
        if (SDTriggerMode == 0) protocol.setRfidTriggerMode(true);

        switch (protocol.getModel()) {
            case 1:
                // The mode travels as the bytes from ByteUtils2.intToBytes, with command byte
                // -112.
                nRet = processSDCmdWithArray((byte) -112, ByteUtils2.intToBytes(SDTriggerMode));
                break;

            case 2:
                nRet = processSDCmdE710WithArray((byte) -112, ByteUtils2.intToBytes(SDTriggerMode));
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetBuzzerLevel(int SDBuzzerLevel) {

        int nRet = -1;
        DebugLog.log(3, true, TAG, "SD_SetBuzzerLevel int");

        // Levels 0..2 pass; the level goes out as intToBytes with command byte -123.
        if (SDBuzzerLevel > 2 || SDBuzzerLevel < 0) {
            DebugLog.log(0, true, TAG, "SDBuzzerLevel range = SDConsts.SDBuzzerLevel.LOW ~ SDConsts.SDBuzzerLevel.HIGH");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmdWithArray((byte) -123, ByteUtils2.intToBytes(SDBuzzerLevel));
                break;

            case 2:
                nRet = processSDCmdE710WithArray((byte) -123, ByteUtils2.intToBytes(SDBuzzerLevel));
                break;
        }
        return nRet;
    }

    @Override
    public int SD_GetBuzzerLevel() {
        DebugLog.log(3, true, TAG, "SD_GetBuzzerLevel");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                // Command 17 returns the buzzer level set by SD_SetBuzzerLevel.
                nRet = processSDCmd((byte) 17);

                break;

            case 2:
                nRet = processSDCmdE710((byte) 17);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetAutoSleepTimeout(int SDSleepTimeout) {
        DebugLog.log(3, true, TAG, "SD_SetAutoSleepTimeout int");
        int nRet = -1;

        // Timeouts 0..6 pass; the value goes out as intToBytes with command byte -122.
        if (SDSleepTimeout > 6 ||
                SDSleepTimeout < 0) {
            DebugLog.log(0, true, TAG, "SDSleepTimeout range = SDConsts.SDSleepTimeout.NO_SLEEP ~ SDConsts.SDSleepTimeout.MIN_10");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmdWithArray((byte) -122, ByteUtils2.intToBytes(SDSleepTimeout));
                break;

            case 2:
                nRet = processSDCmdE710WithArray((byte) -122, ByteUtils2.intToBytes(SDSleepTimeout));
                break;
        }
        return nRet;
    }

    @Override
    public int SD_GetAutoSleepTimeout() {
        DebugLog.log(3, true, TAG, "SD_GetAutoSleepTimeout");
        int nRet = -1;

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                // Command 18 returns the value set by SD_SetAutoSleepTimeout.
                nRet = processSDCmd((byte) 18);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 18);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetTagBuzzerSound() {

        int nRet = -1;

        // Takes no argument and writes no debug log line; command 29 is sent as is.
        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmd((byte) 29);
                break;

            case 2:
                nRet = processSDCmdE710((byte) 29);
                break;
        }
        return nRet;
    }

    @Override
    public int SD_SetTagBuzzerEnable(int SDTagBuzzerState) {
        DebugLog.log(3, true, TAG, "SD_SetTagBuzzerEnable");

        int nRet = -1;

        // Only 0 and 1 pass; the state goes out as a single byte with command -106.
        if (SDTagBuzzerState < 0 || SDTagBuzzerState > 1) {
            DebugLog.log(0, true, TAG, "SD_SetTagBuzzerEnable range = SDConsts.SD_SetTagBuzzerEnable.DISABLE or SDConsts.SD_SetTagBuzzerEnable.ENABLE");
            nRet = -3;
            return nRet;
        }

        if (!BT_IsEnabled()) {
            nRet = -15;
            return nRet;
        }

        if (!isBTConnected()) {
            nRet = -5;
            return nRet;
        }

        if (!checkCondition()) {
            nRet = -7;
            return nRet;
        }

        if (isCommandBlocked()) {
            nRet = -4;
            return nRet;
        }

        if (isCommandProcessing()) {
            nRet = -4;
            return nRet;
        }

        if (checkHotswapState()) {
            nRet = -37;
            return nRet;
        }

        switch (protocol.getModel()) {
            case 1:
                nRet = processSDCmdWithByte((byte) -106, (byte) SDTagBuzzerState);
                break;

            case 2:
                nRet = processSDCmdE710WithByte((byte) -106, (byte) SDTagBuzzerState);
                break;
        }
        return nRet;
    }


    @Override
    public int SD_GetTagBuzzerState() {
        DebugLog.log(3, true, TAG, "SD_GetTagBuzzerState");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        // From here the SD_ calls branch on protocol.getProtocolType().
        switch(protocol.getProtocolType())
        {
            case 1: {
                // Command 28 reads back the tag buzzer state set through command -106.
                return processSDCmd((byte) 28);
            }
            case 2:
                return processSDCmdE710((byte) 28);
        }
        return -1;
    }

    @Override
    public int SD_SetBuzzerEnable(int SDBuzzerMute) {
        DebugLog.log(3, true, TAG, "SD_SetBuzzerEnable");
        // Only 0 and 1 pass; the value goes out as a single byte with command -119.
        if(SDBuzzerMute < 0 || SDBuzzerMute > 1)
        {
            DebugLog.log(0, true, TAG, "SDBuzzerState range = SDConsts.SDBuzzerState.MUTE or SDConsts.SDBuzzerState.NOISY");
            return -3;
        }
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmdWithByte((byte) -119,(byte)SDBuzzerMute);
            }
            case 2:
                return processSDCmdE710WithByte((byte) -119,(byte)SDBuzzerMute);
        }
        return -1;
    }

    @Override
    public int SD_GetBuzzerState() {
        DebugLog.log(3, true, TAG, "SD_GetBuzzerState");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                // Command 19 reads back the buzzer state set through command -119.
                return processSDCmd((byte) 19);
            }
            case 2:
                return processSDCmdE710((byte) 19);
        }
        return -1;
    }

    @Override
    public int SD_SetLEDEnable(int SDLEDState) {
        DebugLog.log(3, true, TAG, "SD_SetLEDEnable");
        // Only 0 and 1 pass; the value goes out as a single byte with command -117.
        if(SDLEDState < 0 || SDLEDState > 1)
        {
            DebugLog.log(0, true, TAG, "SD_SetLEDEnable range = SDConsts.SDLEDState.DISABLE or SDConsts.SDLEDState.ENABLE");
            return -3;
        }
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                return processSDCmdWithByte((byte) -117,(byte)SDLEDState);
            }
            case 2:
                return processSDCmdE710WithByte((byte) -117,(byte)SDLEDState);
        }
        return -1;
    }

    @Override
    public int SD_GetLEDEnableState() {
        DebugLog.log(3, true, TAG, "SD_GetTagBuzzerState");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;

        switch(protocol.getProtocolType())
        {
            case 1: {
                // Command 31 reads back the LED state set through command -117.
                return processSDCmd((byte) 31);
            }
            case 2:
                return processSDCmdE710((byte) 31);
        }
        return -1;
    }

    @Override
    public int SD_GetChargeState() {
        DebugLog.log(3, true, TAG, "SD_GetChargeState");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        switch(protocol.getProtocolType())
        {
            case 1: {
                // Command 20; the firmware-update paths require it to return exactly 1.
                return processSDCmd((byte) 20);
            }
            case 2:
                return processSDCmdE710((byte) 20);
        }
        return -1;
    }

    @Override
    public String SD_GetSerialNumber(){
        DebugLog.log(3, true, TAG, "SD_GetSerialNumber");
        if(!BT_IsEnabled()) return Integer.toString(-15);
        if(!isBTConnected()) return "Error";
        if(!checkCondition()) return Integer.toString(-7);
        if(isCommandBlocked()) return Integer.toString(-4);
        if(isCommandProcessing()) return Integer.toString(-4);
        if(checkHotswapState()) return Integer.toString(-37);
        switch(protocol.getProtocolType())
        {
            case 1: {
                // Command 9 is the same serial query the region checks, region listing and
                // supported-device check rely on.
                return processSDCmdString((byte) 9);
            }
            case 2:
                return processSDCmdStringE710((byte) 9);
        }
        return "Error";
    }

    @Override
    public String SD_GetHostSerialNumber(){
        DebugLog.log(3, true, TAG, "SD_GetHostSerialNumber");
        String sn;
        // Below API level P the serial comes from Build.SERIAL; from P on it is read through
        // SerialNumberReader with the stored context.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            sn = android.os.Build.SERIAL;
            DebugLog.log(3, true, TAG, "sn1 = "+sn);
        }else{
            SerialNumberReader reader = new SerialNumberReader(context);
            sn = reader.read();
        }

        return sn;
    }

    @Override
    public int SD_UpdateSLEDFirmware(String filepath) {
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmware");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(filepath == null) return -3;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        // Below a battery reading of 30 the sled must also be charging; a negative battery error
        // is below 30 too and so also requires charging.
        if(SD_GetBatteryStatus() < 30){
            if(SD_GetChargeState() != 1) return -14;
        }

        // No module-type switch here; updateFirmware gets two false flags.
        return protocol.updateFirmware(filepath, false, false);
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(String filepath){
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(filepath == null) return -3;
        // The file must pass isRfr900File, which looks for the 900-family marker in its last 15
        // bytes, else -3.
        if(!isRfr900File(filepath)) {
            DebugLog.log(0, true, TAG, "File is not available");
            return -3;
        }
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        // Unlike the plain update, charging is required whatever the battery level.
        if(SD_GetChargeState() != 1){
            return -14;

        }
        switch(protocol.getProtocolType())
        {
            case 1: {
                // Only protocol type 1 supports the firmware-plus-DYN update; type 2 returns -36.
                return protocol.updateFirmwareAndDyn(filepath,false,false);
            }
            case 2:
                return -36;
        }
        return -1;
    }

    @Override
    public int SD_UpdateSLEDFirmware(Uri uri) {
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmware");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(uri == null || uri.toString() == null) return -3;
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        // Same battery rule as the path overload: below 30, the sled must be charging.
        if(SD_GetBatteryStatus() < 30){
            if(SD_GetChargeState() != 1) return -14;
        }
        return protocol.updateFirmware(uri, false, false);
    }

    @Override
    public int SD_UpdatePackageFirmware(String filepath) {
        DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware filepath");
        // Charging is required first; SD_GetChargeState runs the full guard chain, so a
        // disconnected sled also yields -14 here.
        if(SD_GetChargeState() != 1){
            return -14;
        }

        int i = -1;
        String devModel = null;
        int hwResision = 0;
        // Each query below runs its own guards and may return an error text instead of a version;
        // such text matches no marker below and ends in -3.
        String bootVersion = SD_GetBootLoaderVersion();
        String serialNumber = SD_GetSerialNumber();
        String mcuVersion = SD_GetVersion();
        String rfidVersion = RF_GetRFIDVersion();
        int type = SD_GetType();

        // SD_GetType returns 0 in this class, so this host-serial branch is not taken and the
        // model comes from the MCU version and the sled serial.
        if(type == 1){
            String intermannalModel = SD_GetHostSerialNumber();
            if(intermannalModel.contains("HF550XR")){ devModel = "HF550XR"; hwResision = 0; }
            else if(intermannalModel.contains("X40")){ devModel = "X40"; hwResision = 0; }
            else if(intermannalModel.contains("S10")){ devModel = "S10"; hwResision = 0; }
            else if(intermannalModel.contains("T10")){ devModel = "T10"; hwResision = 0; }
            else if(intermannalModel.contains("FX50")){ devModel = "FX50"; hwResision = 0; }
            else if(intermannalModel.contains("S21")){ devModel = "S21"; hwResision = 0; }
            else {
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Internal model name error");
                return -3;
            }
        }
        else{
            if(mcuVersion.contains("RFR900")){
                if(serialNumber.contains("RFR900")){
                    devModel = "RFR900";

                    // hwResision becomes 1 or 0 from getModuleName; any other answer, such as "Not
                    // Supported API", keeps the initial 0.
                    String rfrType = getModuleName();
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::RFR900 Type = "+rfrType);

                    if(rfrType.equals("BURM900")){
                        hwResision = 1;
                    }else if(rfrType.equals("IDRO900")){
                        hwResision = 0;
                    }
                }
                else if(serialNumber.contains("RFR971")){ devModel = "RFR971"; hwResision = 0; }
                else{
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 1");
                    return -3;
                }
            }
            else if(mcuVersion.contains("RFR901")){
                devModel = "RFR901";
                // For the 901 family, the revision is 1 when the bootloader version contains
                // either of two eight-digit strings, otherwise 0.
                if(bootVersion.contains("20220707") || bootVersion.contains("20240101")){
                    hwResision = 1;
                }
                else{
                    hwResision = 0;
                }
            }
            else{
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 2");
                return -3;
            }
        }

        PkgEntryInfoList pkgFile = null;
        PackageUpdataFile mPackageUpdataFile = new PackageUpdataFile();
        // The package is parsed with the revision and the current MCU and RFID versions before the
        // file's existence is checked.
        pkgFile = mPackageUpdataFile.parserPackageUpdataFile(context, filepath, hwResision, mcuVersion, rfidVersion);
        File file = new File(filepath);
        if (file.exists()) {
            String fileName = file.getName();
            Log.d(TAG,"File name: " + fileName);

            // The package version is the first eight-digit date found in the file name
            Matcher matcher = Pattern.compile("\\d{8}").matcher(fileName);
            String date = null;
            if (matcher.find()) {
                date = matcher.group();
                Log.d(TAG,"Extracted Date: " + date);
            }

            // The old version is saved first so the onError handlers can write it back; the new
            // one is written before the update starts, and is null when the name holds no
            // eight-digit run.
            packageVersion = RF_GetPackageVersion();
            i = RF_SetPackageVersion(date);
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::boot:"+bootVersion+" ,serial:"+serialNumber+" ,mcu:"+mcuVersion+" ,rifd:"+rfidVersion+" ,type:"+type+" ,HW rev:"+hwResision+" ,devModel:"+devModel+" ,curPackageVer:"+packageVersion+" ,toSetPackageVer = "+date+" ,set result = "+i);

            List<PkgEntryInfo> entryInfos = pkgFile.getEntries();
            List<PkgEntryInfo> sortedList = new ArrayList<>();

            PkgEntryInfo rfidEntryInfo = null;
            PkgEntryInfo mcuEntryInfo = null;
            int size = entryInfos.size();
            DebugLog.log(3, true, TAG, "firmwareUpdate::size = "+size);

            PkgEntryInfo entryInfo;
            // Only entries whose model equals devModel and whose type is "RFID" or "MCU" are kept,
            // in package order; when several match, the last of each type is the one logged.
            if( size != 0 ) {
                for(i = 0; i<size; i++){
                    entryInfo = entryInfos.get(i);
                    if(entryInfo.getModel().equals(devModel)){
                        if(entryInfo.getFWType().equals("RFID")){
                            sortedList.add(entryInfo);
                            rfidEntryInfo = entryInfo;
                        }
                        else if(entryInfo.getFWType().equals("MCU")){
                            sortedList.add(entryInfo);
                            mcuEntryInfo = entryInfo;
                        }
                    }
                }
            }

            // With no matching entry the call returns 0 without handing anything to the protocol.
            if(sortedList.size() == 0){
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware filepath::Already latest FW");
                return 0;
            }
            else{
                if(rfidEntryInfo != null) Log.d(TAG,rfidEntryInfo.toString());
                if(mcuEntryInfo != null) Log.d(TAG,mcuEntryInfo.toString());
            }

            // The first stage runs through updatePackageFirmware; its completion callback
            // schedules the RFID stage, which reports to oldUpdateCallback.
            return protocol.updatePackageFirmware(filepath, sortedList, new UpdateCallbackOld(){
                @Override
                public void onComplete(String filepath, List<PkgEntryInfo> pkgEntryInfos) {
                    if(pkgEntryInfos != null){
                        if(protocol != null){
                            PkgEntryInfo rfid = protocol.findEntry(pkgEntryInfos,"RFID");
                            if(rfid!=null) DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::RFID Entry Info = "+rfid.toString());
                            else DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::RFID pkg is null");
                        }else{
                            DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::BT is null");
                        }
                    }
                    else {
                        DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::onComplete::PKG list is null,Nothing to update RFID FW");
                    }

                    // The RFID update is queued on the main looper 25 seconds after the first
                    // stage completes. It is queued even when the entry list is null, and skipped
                    // when SD_Close has dropped the protocol by then.
                    mainHandler.postDelayed(() -> { if (protocol != null) protocol.updatePackageRfidFirmware(filepath, pkgEntryInfos, false, false, oldUpdateCallback); }, 25000);
                }

                @Override
                public void onError(String error) {
                    // Writes back the version saved before the update; the result is only logged.
                    int i = RF_SetPackageVersion(Integer.toString(packageVersion));
                    DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallbackOld::RFID onError = "+error + " ,Set pre-package version = "+packageVersion+" ,r = "+i);
                }
            });

        } else {
            Log.d(TAG,"[ERROR]File is not exist: " + filepath);
            // A missing file returns -13, after the package version has already been written
            // above.
            return -13;
        }
    }

    @Override
    public int SD_UpdatePackageFirmware(Uri uri) {
        DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri");
        // Same charging requirement and model detection as the path overload.
        if(SD_GetChargeState() != 1){
            return -14;

        }

        int i = -1;
        String devModel = null;
        int hwResision = 0;
        String bootVersion = SD_GetBootLoaderVersion();
        String serialNumber = SD_GetSerialNumber();
        String mcuVersion = SD_GetVersion();
        String rfidVersion = RF_GetRFIDVersion();
        int type = SD_GetType();

        if(type == 1){
            String intermannalModel = SD_GetHostSerialNumber();
            if(intermannalModel.contains("HF550XR")){ devModel = "HF550XR"; hwResision = 0; }
            else if(intermannalModel.contains("X40")){ devModel = "X40"; hwResision = 0; }
            else if(intermannalModel.contains("S10")){ devModel = "S10"; hwResision = 0; }
            else if(intermannalModel.contains("T10")){ devModel = "T10"; hwResision = 0; }
            else if(intermannalModel.contains("FX50")){ devModel = "FX50"; hwResision = 0; }
            else if(intermannalModel.contains("S21")){ devModel = "S21"; hwResision = 0; }
            else {
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Internal model name error");
                return -3;
            }
        }
        else{
            if(mcuVersion.contains("RFR900")){
                if(serialNumber.contains("RFR900")){
                    devModel = "RFR900";

                    String rfrType = getModuleName();
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::RFR900 Type = "+rfrType);

                    if(rfrType.equals("BURM900")){
                        hwResision = 1;
                    }else if(rfrType.equals("IDRO900")){
                        hwResision = 0;
                    }
                }
                else if(serialNumber.contains("RFR971")){ devModel = "RFR971"; hwResision = 0; }
                else{
                    DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 1");
                    return -3;
                }
            }
            else if(mcuVersion.contains("RFR901")){
                devModel = "RFR901";
                if(bootVersion.contains("20220707") || bootVersion.contains("20240101")){
                    hwResision = 1;
                }
                else{
                    hwResision = 0;
                }
            }
            else{
                DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Do not exist 2");
                return -3;
            }
        }

        PkgEntryInfoList pkgFile = null;
        PackageUpdataFile mPackageUpdataFile = new PackageUpdataFile();
        pkgFile = mPackageUpdataFile.parserPackageUpdataFile(context, uri, hwResision, mcuVersion, rfidVersion);
        // The display name from the content resolver serves as the file name; without a cursor or
        // that column it stays null, so no date is found and null is written as the package
        // version.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String fileName = null;

        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (index != -1) {
                fileName = cursor.getString(index);
            }
            cursor.close();
        }
        String date = null;
        if (fileName != null) {
            Log.d(TAG,"File Name: " + fileName);

            // The package version is the first eight-digit date found in the file name
            Matcher matcher = Pattern.compile("\\d{8}").matcher(fileName);
            if (matcher.find()) {
                date = matcher.group();
                Log.d(TAG,"Extracted Date: " + date);
            }
        }

        packageVersion = RF_GetPackageVersion();
        i = RF_SetPackageVersion(date);
        DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware::boot:"+bootVersion+" ,serial:"+serialNumber+" ,mcu:"+mcuVersion+" ,rifd:"+rfidVersion+" ,type:"+type+" ,HW rev:"+hwResision+" ,devModel:"+devModel+" ,curPackageVer:"+packageVersion+" ,toSetPackageVer = "+date+" ,set result = "+i);

        List<PkgEntryInfo> entryInfos = pkgFile.getEntries();
        List<PkgEntryInfo> sortedList = new ArrayList<>();

        PkgEntryInfo rfidEntryInfo = null;
        PkgEntryInfo mcuEntryInfo = null;
        int size = entryInfos.size();
        DebugLog.log(3, true, TAG, "firmwareUpdate::size = "+size);

        PkgEntryInfo entryInfo;
        if( size != 0 ) {
            for(i = 0; i<size; i++){
                entryInfo = entryInfos.get(i);
                if(entryInfo.getModel().equals(devModel)){
                    if(entryInfo.getFWType().equals("RFID")){
                        sortedList.add(entryInfo);
                        rfidEntryInfo = entryInfo;
                    }
                    else if(entryInfo.getFWType().equals("MCU")){
                        sortedList.add(entryInfo);
                        mcuEntryInfo = entryInfo;
                    }
                }
            }
        }

        if(sortedList.size() == 0){
            DebugLog.log(3, true, TAG, "SD_UpdatePackageFirmware uri::Already latest FW");
            return 0;
        }
        else{
            if(rfidEntryInfo != null) Log.d(TAG,rfidEntryInfo.toString());
            if(mcuEntryInfo != null) Log.d(TAG,mcuEntryInfo.toString());
        }

        // As in the path overload, the list goes to the first stage and the RFID stage is
        // scheduled from its completion.
        return protocol.updatePackageFirmware(uri, sortedList, new UpdateCallback() {
            @Override
            public void onComplete(Uri uri, List<PkgEntryInfo> pkgEntryInfos) {
                if(pkgEntryInfos!=null ) {
                    if(protocol != null) {
                        PkgEntryInfo rfid = protocol.findEntry(pkgEntryInfos,"RFID");
                        if(rfid!=null) DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::RFID Entry Info = "+rfid.toString());
                        else DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::RFID pkg is null");
                    }else{
                        DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::BT is null");
                    }
                }
                else {
                    DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::UpdateCallback::onComplete::PKG list is null,Nothing to update RFID FW");
                }

                // Same 25-second deferral as the path overload, reporting to updateCallback; the
                // stage is skipped if SD_Close has cleared protocol by then.
                mainHandler.postDelayed(() -> { if (protocol != null) protocol.updatePackageRfidFirmware(uri,pkgEntryInfos,false,false, updateCallback); }, 25000);
            }

            @Override
            public void onError(String error) {
                // Writes back the version saved before the update; the result is only logged.
                int i = RF_SetPackageVersion(Integer.toString(packageVersion));
                DebugLog.log(3, true, TAG, "@ UpdatePackageRFIDFW::RFID onError = "+error + " ,Set pre-package version = "+packageVersion+" ,r = "+i);
            }
        });
    }

    @Override
    public int SD_UpdateSLEDFirmwareAndDYN(Uri uri) {
        DebugLog.log(3, true, TAG, "SD_UpdateSLEDFirmwareAndDYN");
        if(!BT_IsEnabled()) return -15;
        if(!isBTConnected()) return -5;
        if(uri == null || uri.toString() == null) return -3;
        // isRfr900Uri reads the whole stream and looks for the 900-family marker in its last 15
        // bytes.
        if(!isRfr900Uri(uri)) {
            DebugLog.log(0, true, TAG, "File is not available");
            return -3;
        }
        if(!checkCondition()) return -7;
        if(isCommandBlocked()) return -4;
        if(isCommandProcessing()) return -4;
        if(checkHotswapState()) return -37;
        if(SD_GetChargeState() != 1){
            return -14;

        }
        switch(protocol.getProtocolType()) {
            case 1: {
                // Only protocol type 1 supports this update, with two false flags; charging is
                // always required.
                return protocol.updateFirmwareAndDyn(uri,false,false);
            }
            case 2:
                return -36;
        }
        return -1;
    }


    @Deprecated
    public int SD_UpdateSLEDBootloader(String filepath) {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_UpdateSLEDBootloader");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (filepath == null)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        // Charging is required; protocol type 1 gets updateFirmwareFromFile with flags (false,
        // true), type 2 returns -36.
        if (SD_GetChargeState() != 1)
            return -14;
        switch (protocol.getProtocolType())  {
            case 1:
                return protocol.updateFirmwareFromFile(filepath, false, true);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    @Deprecated
    public int SD_UpdateSLEDBootloader(Uri uri) {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_UpdateSLEDBootloader");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (uri.toString() == null)
            return -3;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        // Charging is required; protocol type 1 gets updateFirmwareFromUri with flags (false,
        // true).
        if (SD_GetChargeState() != 1)
            return -14;
        switch (protocol.getProtocolType())  {
            case 1:
                return protocol.updateFirmwareFromUri(uri, false, true);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(String filepath) {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (filepath == null)
            return -3;
        // The smart update also requires the 900-family marker and charging; type 1 gets
        // updateFirmwareFromFile with flags (true, false).
        if (!isRfr900File(filepath)) {
            DebugLog.log(0, true, TAG, "File is not available");
            return -3;
        }
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        if (SD_GetChargeState() != 1)
            return -14;

        switch (protocol.getProtocolType())  {
            case 1:
                return protocol.updateFirmwareFromFile(filepath, true, false);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    @Override
    @Deprecated
    public int SD_SmartUpdateSLEDFirmware(Uri uri) {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_SmartUpdateSLEDFirmware");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (uri.toString() == null)
            return -3;
        // The Uri form applies the same marker and charging checks and passes flags (true, false).
        if (!isRfr900Uri(uri)) {
            DebugLog.log(0, true, TAG, "File is not available");
            return -3;
        }
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        if (SD_GetChargeState() != 1)
            return -14;
        switch (protocol.getProtocolType())  {
            case 1:
                return protocol.updateFirmwareFromUri(uri, true, false);
            case 2:
                return -36;
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetModeKeyEnable(int SDModeKeyState) {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_SetModeKeyEnable");

        // Only 0 and 1 pass; the state goes out as intToBytes with command -109.
        if (SDModeKeyState > 1 || SDModeKeyState < 0) {
            DebugLog.log(0, true, TAG, "SDModeKeyState range = SDConsts.SDModeKeyState.DISABLE ~ SDConsts.SDModeKeyState.ENABLE");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmdWithArray((byte) -109, ByteUtils2.intToBytes(SDModeKeyState));
            case 2:
                return processSDCmdE710WithArray((byte) -109, ByteUtils2.intToBytes(SDModeKeyState));
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetModeKeyEnableState() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetModeKeyEnableState");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                // Command 21 reads the mode-key state; SB_StartScan and BC_SetTriggerState refuse
                // to scan when it is 1 and the trigger mode is not 1.
                return processSDCmd((byte) 21);
            case 2:
                return processSDCmdE710((byte) 21);
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetTriggerKeyEnable(int SDTriggerKeyState) {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_SetTriggerKeyEnable");

        // Only 0 and 1 pass; the state goes out as intToBytes with command -108.
        if (SDTriggerKeyState > 1 || SDTriggerKeyState < 0) {
            DebugLog.log(0, true, TAG, "SDTriggerKeyState range = SDConsts.SDTriggerKeyState.DISABLE ~ SDConsts.SDTriggerKeyState.ENABLE");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmdWithArray((byte) -108, ByteUtils2.intToBytes(SDTriggerKeyState));
            case 2:
                return processSDCmdE710WithArray((byte) -108, ByteUtils2.intToBytes(SDTriggerKeyState));
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetTriggerKeyEnableState() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetTriggerKeyEnableState");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                // Command 22 reads back the trigger-key state set through command -108.
                return processSDCmd((byte) 22);
            case 2:
                return processSDCmdE710((byte) 22);
            default:
                return -1;
        }
    }

    @Override
    public int SD_SetBTName(String SledBluetoothDeviceName) {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_SetBTName");

        // The name must be 1..9 characters, else -19. getBytes uses the platform default charset,
        // so a name with multi-byte characters sends more than 9 bytes.
        if (SledBluetoothDeviceName == null || SledBluetoothDeviceName.length() <= 0 || 9 < SledBluetoothDeviceName.length()) {

            DebugLog.log(0, true, TAG, "SD_SetBTName::SledBluetoothDeviceName.length() = " + (SledBluetoothDeviceName != null ? SledBluetoothDeviceName.length() : 0));
            DebugLog.log(0, true, TAG, "SledBluetoothDeviceName length range = 1 ~ SDConsts.BT_NAME_MAX_LENGTH");
            return -19;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmdWithArray((byte) -125, SledBluetoothDeviceName.getBytes());

            case 2:
                return processSDCmdE710WithArray((byte) -125, SledBluetoothDeviceName.getBytes());

            default:
                return -1;
        }
    }

    @Override
    public String SD_GetBTName() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetBTName");

        if (!BT_IsEnabled())
            return Integer.toString(-15);
        // A link not in state 2 returns "Error"; unknown protocol types return null.
        if (!isBTConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getProtocolType()) {
            case 1:
                return processSDCmdString((byte) 6);
            case 2:
                return processSDCmdStringE710((byte) 6);
            default:
                return null;
        }
    }

    @Override
    public String SD_GetBTVersion() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetBTVersion");

        if (!BT_IsEnabled())
            return Integer.toString(-15);
        if (!isBTConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getProtocolType()) {
            case 1:
                // Command 23 returns the Bluetooth module version as text.
                return processSDCmdString((byte) 23);
            case 2:
                return processSDCmdStringE710((byte) 23);
            default:
                return null;
        }
    }

    @Override
    public int SD_ResetConfiguration() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_ResetConfiguration");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                // Command -96 resets the sled configuration on both protocol types.
                return processSDCmd((byte) -96);
            case 2:
                return processSDCmdE710((byte) -96);
            default:
                return -1;
        }
    }

    @Override
    public String SD_GetSmartBatterySerial() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatterySerial");

        if (!BT_IsEnabled())
            return Integer.toString(-15);
        if (!isBTConnected())
            return "Error";
        if (!checkCondition())
            return Integer.toString(-7);
        if (isCommandBlocked())
            return Integer.toString(-4);
        if (isCommandProcessing())
            return Integer.toString(-4);
        if (checkHotswapState())
            return Integer.toString(-37);

        switch (protocol.getProtocolType()) {
            case 1:
                // Type 1 answers with text rather than -36 because this query returns a string.
                return "Not Supported API";
            case 2:
                return processSDCmdStringE710((byte) 75);
            default:
                return "Error";
        }
    }

    @Override
    public int SD_GetSmartBatteryStatus() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryStatus");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // The smart battery queries, commands 64 to 72, exist only on type 2; type 1
                // returns -36.
                return processSDCmdE710((byte) 64);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryVoltage() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryVoltage");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 65 on type 2 only.
                return processSDCmdE710((byte) 65);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryPresentStatus() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryPresentStatus");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 66 on type 2 only.
                return processSDCmdE710((byte) 66);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryLevel() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryLevel");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 67 on type 2 only.
                return processSDCmdE710((byte) 67);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryLifeTime() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryLifeTime");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 68 on type 2 only.
                return processSDCmdE710((byte) 68);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryHealth() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryHealth");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 69 on type 2 only.
                return processSDCmdE710((byte) 69);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryTemperature() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryTemperature");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 70 on type 2 only.
                return processSDCmdE710((byte) 70);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryCycleCnt() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryCycleCnt");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 71 on type 2 only.
                return processSDCmdE710((byte) 71);
            default:
                return -1;
        }
    }

    @Override
    public int SD_GetSmartBatteryCapacity() {
        DebugLog.log(Log.DEBUG, true, TAG, "SD_GetSmartBatteryCapacity");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        switch (protocol.getProtocolType()) {
            case 1:
                return -36;
            case 2:
                // Command 72 on type 2 only.
                return processSDCmdE710((byte) 72);
            default:
                return -1;
        }
    }


    @Override
    public int SB_GetSupportedDevicesInfo() {
        DebugLog.log(Log.DEBUG, true, TAG, "SB_GetSupportedDevicesInfo");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;

        String modelName;

        switch (protocol.getProtocolType()) {
            case 1:
                // The sled serial from command 9 is the model name that checkModelSupport
                // classifies.
                modelName = processSDCmdString((byte) 9);
                return checkModelSupport(modelName);
            case 2:
                modelName = processSDCmdStringE710((byte) 9);
                return checkModelSupport(modelName);
            default:
                return -1;
        }
    }

    // Models of a known family that appear in its list give -36; other models of that family give 0.
    private int checkModelSupport(String modelName) {
        // rfr900Model
        List<String> rfr900Model= Arrays.asList("RFR900SNASX","RFR900SWASX","RFR900SNAEX","RFR900SWAEX");
        // rfr971Model
        List<String> rfr971Model= Arrays.asList("RFR971SNASX","RFR971SWAEX","RFR971SWASX","RFR971SNAEX");
        // rfr901Model
        List<String> rfr901Model= Arrays.asList("RFR901J1CX4S","RFR901J1CXH5X","RFR901WCXH5X",
                "RFR901WCXVX","RFR901WCX55R","RFR901WCX55","RFR901NCXH5X",
                "RFR901NCXVX","RFR901NCX55R","RFR901NCX55","RFR901NCAVX",
                "RFR901WCA55N","RFR901WCAVX","RFR901J1CA4S","RFR901NCA55",
                "RFR901NCAH5X","RFR901WCA55","RFR901WCAH5X","RFR901J1CAH5X",
                "RFR901NCAS2","RFR901WCAS2","RFR901NCAS5","RFR901WCAS5",
                "RFR901NCAS7","RFR901WCAS7","RFR901CCAH5X","RFR901NCAS1",
                "RFR901WCAS1");

        // The family test uses contains, and the name is then cut from the family prefix onward,
        // so any leading text is dropped before matching. For example, "XRFR900SNASX-01" becomes
        // "RFR900SNASX-01", which startsWith "RFR900SNASX" and gives -36. A null name (the query
        // failed) gives -1.
        if(modelName == null){
            return -1;
        }
        if(modelName.contains("RFR900S")){
            modelName=modelName.substring(modelName.indexOf("RFR900S"));
            for(String model : rfr900Model){
                if(modelName.startsWith(model)){
                    return -36;
                }
            }
            return 0;
        }else if (modelName.contains("RFR971S")){
            modelName=modelName.substring(modelName.indexOf("RFR971S"));
            for(String model : rfr971Model){
                if(modelName.startsWith(model)){
                    return -36;
                }
            }
            return 0;
        }else if (modelName.contains("RFR901")) {
            modelName=modelName.substring(modelName.indexOf("RFR901"));
            for(String model : rfr901Model){
                if(modelName.startsWith(model)){
                    return -36;
                }
            }
            return 0;
        } else {
            // A name from none of the three families also gives -36.
            return -36;
        }
    }

    @Override
    public int SB_ResetBarcodeConfiguration() {
        DebugLog.log(Log.DEBUG, true, TAG, "SB_ResetBarcodeConfiguration");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        switch (protocol.getProtocolType()) {
            case 1:
                // On type 1, getBoardType reports 0 when the firmware is older than 20161104, and
                // such boards are refused.
                if (getBoardType() == 0)
                    return -36;
                rc = processSDCmd((byte) -77);
                // A reply of 0xFF (255) is reported as -36; most barcode commands below translate
                // it the same way.
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710((byte) -77);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }

    @Override
    public int SB_EnableBarcodeSound(boolean enable) {
        DebugLog.log(Log.DEBUG, true, TAG, "SB_EnableBarcodeSound");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        // The boolean becomes a one-byte payload, 1 for on and 0 for off, sent with command -76.
        byte param = (byte) (enable ? 1 : 0);
        switch (protocol.getProtocolType()) {
            case 1:
                rc = processSDCmdWithByte((byte) -76, param);
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710WithByte((byte) -76, param);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }

    @Override
    public int SB_GetBarcodeSoundState() {
        DebugLog.log(Log.DEBUG, true, TAG, "SB_GetBarcodeSoundState");

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        switch (protocol.getProtocolType()) {
            case 1:
                // Command -75 reads back the state set through command -76.
                rc = processSDCmd((byte) -75);
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710((byte) -75);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }

    @Override
    public int SB_SetBarcodeTriggerMode(int SBBarcodeTriggerMode) {
        DebugLog.log(Log.DEBUG, true, TAG, "SB_SetBarcodeTriggerMode");

        // Modes 0..3 pass; the mode goes out as a single byte with command -74.
        if (SBBarcodeTriggerMode > 3 || SBBarcodeTriggerMode < 0) {
            DebugLog.log(0, true, TAG, "SBBarcodeTriggerMode range = SBBarcodeTriggerMode.LEVEL ~ SBBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }

        if (!BT_IsEnabled())
            return -15;
        if (!isBTConnected())
            return -5;
        if (!checkCondition())
            return -7;
        if (isCommandBlocked())
            return -4;
        if (isCommandProcessing())
            return -4;
        if (checkHotswapState())
            return -37;
        int rc = 0;

        byte param = (byte) SBBarcodeTriggerMode;
        switch (protocol.getProtocolType())  {
            case 1:
                rc = processSDCmdWithByte((byte) -74, param);
                return rc == 0xFF ? -36 : rc;
            case 2:
                rc = processSDCmdE710WithByte((byte) -74, param);
                return rc == 0xFF ? -36 : rc;
            default:
                return -1;
        }
    }


    @Override
    public int SB_GetBarcodeTriggerMode() {
        DebugLog.log(3, true, TAG, "SB_GetBarcodeTriggerMode");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int ret;
            // From here the SB_ calls branch on protocol.getProtocolVersion().
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                // Command -73 reads back the mode set through command -74.
                ret = this.processSDCmd((byte) -73);
                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                ret = this.processSDCmdE710((byte) -73);
                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableBarcodeScanner(boolean isEnable) {
        DebugLog.log(3, true, TAG, "SB_EnableBarcodeScanner " + isEnable);
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                // On version 1 the scanner commands need firmware at or above 20161104, else -36;
                // version 2 has no such check.
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                if (isEnable) {
                    // Enable sends -23 and disable -22 through the scanner command path.
                    ret = this.processSBCmd((byte) -23);
                } else {
                    ret = this.processSBCmd((byte) -22);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710((byte) -23);
                } else {
                    ret = this.processSBCmdE710((byte) -22);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableAim(boolean isEnable) {
        DebugLog.log(3, true, TAG, "SB_EnableAim " + isEnable);
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                if (isEnable) {
                    // Enable sends -59 and disable -60.
                    ret = this.processSBCmd((byte) -59);
                } else {
                    ret = this.processSBCmd((byte) -60);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710((byte) -59);
                } else {
                    ret = this.processSBCmdE710((byte) -60);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableIllumination(boolean isEnable) {
        DebugLog.log(3, true, TAG, "SB_EnableIllumination " + isEnable);
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                if (isEnable) {
                    // No payload is sent with -63 (on) or -64 (off) in this overload.
                    ret = this.processSBCmdWithArray((byte) -63, (byte[]) null);
                } else {
                    ret = this.processSBCmdWithArray((byte) -64, (byte[]) null);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710WithArray((byte) -63, null);
                } else {
                    ret = this.processSBCmdE710WithArray((byte) -64, null);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_EnableIllumination(boolean isEnable, byte[] illuminationData) {
        DebugLog.log(3, true, TAG, "SB_EnableIllumination " + isEnable);
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (illuminationData != null && (illuminationData.length < 0 || illuminationData.length > 251)) {
            DebugLog.log(0, true, TAG, "imageData length range = 0 ~ SB_ILLUMINATION_DATA_MAX_SIZE");
            return -3;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                } else {
                    if (isEnable) {
                        ret = this.processSBCmdWithArray((byte) -63, illuminationData);
                    } else {
                        ret = this.processSBCmdWithArray((byte) -64, illuminationData);
                    }

                    if (ret == 255) {
                        ret = -36;
                    }

                    return ret;
                }
            case 2:
                if (isEnable) {
                    ret = this.processSBCmdE710WithArray((byte) -63, illuminationData);
                } else {
                    ret = this.processSBCmdE710WithArray((byte) -64, illuminationData);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public String SB_GetRevision() {
        DebugLog.log(3, true, TAG, "SB_GetRevision");
        if (!this.BT_IsEnabled()) {
            return Integer.toString(-15);
        } else if (!this.isBTConnected()) {
            // Guard failures come back as numeric strings here, including "-5" for a link not in
            // state 2.
            return Integer.toString(-5);
        } else if (!this.checkCondition()) {
            return Integer.toString(-7);
        } else if (this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if (this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if (this.checkHotswapState()) {
            return Integer.toString(-37);
        } else {
            String result;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return Integer.toString(-36);
                }

                // A reply of "255" becomes "-36", as with the int barcode commands.
                result = this.processSBCmdString((byte) -93);
                if (Integer.toString(255).equals(result)) {
                    result = Integer.toString(-36);
                }
                break;
            case 2:
                result = this.processSBCmdStringRaw((byte) -93);
                if (Integer.toString(255).equals(result)) {
                    result = Integer.toString(-36);
                }
                break;
            default:
                return null;
            }

            return result;
        }
    }

    @Deprecated
    public int SD_StartScanSLEDBarcode(boolean isEnableTrigger) {
        DebugLog.log(1, true, TAG,"This api is deprecated, use SB_StartScan");
        // Forwards to SB_StartScan with the same flag.
        return this.SB_StartScan(isEnableTrigger);
    }

    @Override
    public boolean SD_StartLogTrace() {
        DebugLog.log(3, true, TAG,"SD_StartLogger");
        try{
            // Looks up a platform logging service by name; on platforms without it, a null service
            // or missing classes and methods lead to false.
            LoggerManager loggerManager = (LoggerManager) this.context.getSystemService("bblogger_service");
            if (loggerManager == null) {
                DebugLog.log(3, true, TAG,"LoggerManager is NULL!");
                return false;
            }
            // Type 1 is the only logger type started.
            int[] types = new int[]{1};
            loggerManager.startLogger(types);
            return true;
        }catch(NoClassDefFoundError err) {
            DebugLog.log(0, true, TAG,"Can't find NoClassDefFoundError");
            err.printStackTrace();
            return false;
        }catch(NoSuchMethodError err) {
            DebugLog.log(0, true, TAG,"Can't find NoSuchMethodError");
            err.printStackTrace();
            return false;
        }catch(NullPointerException err) {
            DebugLog.log(0, true, TAG,"Can't find NullPointerException");
            err.printStackTrace();
            return false;
        }catch(Exception err) {
            err.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean SD_StopLogTrace() {
        DebugLog.log(3, true, TAG,"SD_StoptLogger");
        try{
            // Same service lookup as SD_StartLogTrace; stopLogger takes no type list.
            LoggerManager loggerManager = (LoggerManager) this.context.getSystemService("bblogger_service");
            if (loggerManager == null) {
                DebugLog.log(3, true, TAG,"LoggerManager is NULL!");
                return false;
            }
            loggerManager.stopLogger();
            return true;
        }catch(NoClassDefFoundError err) {
            DebugLog.log(0, true, TAG,"Can't find NoClassDefFoundError");
            err.printStackTrace();
            return false;
        }catch(NoSuchMethodError err) {
            DebugLog.log(0, true, TAG,"Can't find NoSuchMethodError");
            err.printStackTrace();
            return false;
        }catch(NullPointerException err) {
            DebugLog.log(0, true, TAG,"Can't find NullPointerException");
            err.printStackTrace();
            return false;
        }catch(Exception err) {
            err.printStackTrace();
            return false;
        }
    }

    @Override
    public int SB_StartScan(boolean isEnableTrigger) {
        DebugLog.log(3, true, TAG, "SB_StartScan " + isEnableTrigger);
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            int ret;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                if (!this.isVersionAtLeast(20161104)) {
                    return -36;
                }

                // Scanning is refused with -6 when the sled trigger mode is not 1 and the mode key
                // is enabled.
                if (this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1) {
                    return -6;
                }

                if (isEnableTrigger) {
                    // isEnableTrigger selects command -28, otherwise -27.
                    ret = this.processSBCmd((byte) -28);
                } else {
                    ret = this.processSBCmd((byte) -27);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            case 2:
                if (this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1) {
                    return -6;
                }

                if (isEnableTrigger) {
                    ret = this.processSBCmdE710((byte) -28);
                } else {
                    ret = this.processSBCmdE710((byte) -27);
                }

                if (ret == 255) {
                    ret = -36;
                }

                return ret;
            default:
                return -1;
            }
        }
    }

    @Override
    public int SB_GetParamValue(int typeCode) {
        DebugLog.log(3, true, TAG, "SB_GetParamValue");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.helper.isValidParam(typeCode)) {
            DebugLog.log(0, true, TAG, "Value of SBParam argument is not available");
            return -3;
        } else {
            byte[] data = this.helper.toParamBytes(typeCode);
            if (data == null) {
                return -3;
            } else if (!this.isBTConnected()) {
                return -5;
            } else if (!this.checkCondition()) {
                return -7;
            } else if (this.isCommandBlocked()) {
                return -4;
            } else if (this.isCommandProcessing()) {
                return -4;
            } else if (this.checkHotswapState()) {
                return -37;
            } else {
                int ret;
                switch(this.protocol.getProtocolVersion()) {
                case 1:
                    if (!this.isVersionAtLeast(20161104)) {
                        return -36;
                    }

                    // Command -57 carries the parameter bytes; a reply of 255 becomes -36.
                    ret = this.processSBCmdWithArray((byte) -57, data);
                    if (ret == 255) {
                        ret = -36;
                    }

                    return ret;
                case 2:
                    ret = this.processSBCmdE710WithArray((byte) -57, data);
                    if (ret == 255) {
                        ret = -36;
                    }

                    return ret;
                default:
                    return -1;
                }
            }
        }
    }

    @Override
    public int SB_SetParamValue(int typeCode, int value) {
        DebugLog.log(3, true, TAG, "SB_SetParamValue");
        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.helper.isValidParam(typeCode)) {
            DebugLog.log(0, true, TAG, "Value of SBParam argument is not available");
            return -3;
        } else if (!this.helper.isValidRange(typeCode, value)) {
            DebugLog.log(0, true, TAG, "Value of paramData argument is not available");
            return -3;
        } else {
            byte[] data = this.helper.toParamBytes(typeCode);
            if (data == null) {
                return -3;
            } else {
                // Command bytes of the parameter followed by the value byte
                byte[] dataProc = new byte[data.length + 1];
                System.arraycopy(data, 0, dataProc, 0, data.length);
                // (byte) keeps only the low eight bits, so 300 would go out as 44; the range check
                // above decides what reaches this line.
                dataProc[dataProc.length - 1] = (byte)value;
                if (!this.isBTConnected()) {
                    return -5;
                } else if (!this.checkCondition()) {
                    return -7;
                } else if (this.isCommandBlocked()) {
                    return -4;
                } else if (this.isCommandProcessing()) {
                    return -4;
                } else if (this.checkHotswapState()) {
                    return -37;
                } else {
                    int ret;
                    switch(this.protocol.getProtocolVersion()) {
                    case 1:
                        if (!this.isVersionAtLeast(20161104)) {
                            return -36;
                        }

                        // Command -58 writes the parameter bytes followed by the value byte.
                        ret = this.processSBCmdWithArray((byte) -58, dataProc);
                        if (ret == 255) {
                            ret = -36;
                        }

                        return ret;
                    case 2:
                        ret = this.processSBCmdE710WithArray((byte) -58, dataProc);
                        if (ret == 255) {
                            ret = -36;
                        }

                        return ret;
                    default:
                        return -1;
                    }
                }
            }
        }
    }

    @Override
    public int SB_SetBarcodePresetValue(int presetType, String presetValue) {
        DebugLog.log(3, true, TAG, "SB_SetBarcodePresetValue");
        byte cmdCode;
        // Preset types 0..3 map to set commands -72, -70, -68 and -66; SB_GetBarcodePresetValue
        // uses each of these plus one.
        switch(presetType) {
        case 0:
            cmdCode = -72;
            break;
        case 1:
            cmdCode = -70;
            break;
        case 2:
            cmdCode = -68;
            break;
        case 3:
            cmdCode = -66;
            break;
        default:
            DebugLog.log(0, true, TAG, "presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
            return -3;
        }

        byte[] presetBuf = null;
        int writeLength;
        // A null or empty value sends no payload; otherwise at most 15 characters, each in 0..127.
        if (presetValue != null && presetValue.length() > 0) {
            writeLength = presetValue.length();
            if (writeLength > 15) {
                DebugLog.log(0, true, TAG, "presetValue length Error : length = 0 ~ SB_PRESET_VALUE_MAX_LENGTH");
                return -3;
            }

            presetBuf = new byte[writeLength];

            for(int i = 0; i < presetValue.length(); ++i) {
                char ch = presetValue.charAt(i);
                if (ch < 0 || 127 < ch) {
                    DebugLog.log(0, true, TAG, "presetValue ascii value Error : range = 0 ~ 127(dec)");
                    return -3;
                }

                // Each character is stored as a single byte, its ASCII code.
                presetBuf[i] = (byte)ch;
            }
        }

        if (!this.BT_IsEnabled()) {
            return -15;
        } else if (!this.isBTConnected()) {
            return -5;
        } else if (!this.checkCondition()) {
            return -7;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                // Sent through the SD command path; writeLength is reused to hold the result.
                writeLength = this.processSDCmdWithArray(cmdCode, presetBuf);
                if (writeLength == 255) {
                    writeLength = -36;
                }

                return writeLength;
            case 2:
                writeLength = this.processSDCmdE710WithArray(cmdCode, presetBuf);
                if (writeLength == 255) {
                    writeLength = -36;
                }

                return writeLength;
            default:
                return -1;
            }
        }
    }

    @Override
    public String SB_GetBarcodePresetValue(int presetType) {
        DebugLog.log(3, true, TAG, "SB_GetBarcodePresetValue");
        byte cmdCode;
        // Get commands -71, -69, -67 and -65 pair with the set commands -72, -70, -68 and -66.
        switch(presetType) {
        case 0:
            cmdCode = -71;
            break;
        case 1:
            cmdCode = -69;
            break;
        case 2:
            cmdCode = -67;
            break;
        case 3:
            cmdCode = -65;
            break;
        default:
            DebugLog.log(0, true, TAG,"presetType argument Error : range = SBPresetType.PREFIX ~ SBPresetType.POSTAMBLE");
            return Integer.toString(-3);
        }

        if (!this.BT_IsEnabled()) {
            return Integer.toString(-15);
        } else if (!this.isBTConnected()) {
            return Integer.toString(-5);
        } else if (!this.checkCondition()) {
            return Integer.toString(-7);
        } else if (this.isCommandBlocked()) {
            return Integer.toString(-4);
        } else if (this.isCommandProcessing()) {
            return Integer.toString(-4);
        } else if (this.checkHotswapState()) {
            return Integer.toString(-37);
        } else {
            String result;
            switch(this.protocol.getProtocolVersion()) {
            case 1:
                result = this.processSDCmdString(cmdCode);
                // Type 1 treats a reply longer than 15 characters as not supported; type 2 instead
                // maps "255" to "-36".
                if (result != null && result.length() > 15) {
                    result = Integer.toString(-36);
                }
                break;
            case 2:
                result = this.processSDCmdStringE710(cmdCode);
                if (Integer.toString(255).equals(result)) {
                    result = Integer.toString(-36);
                }
                break;
            default:
                return null;
            }

            return result;
        }
    }

    @Override
    public int BC_SetTriggerState(boolean state) {
        DebugLog.log(3, true, TAG, "BC_SetTriggerState");
        if (!this.checkCondition()) {
            return -7;
        } else if (this.getBatteryLevel() <= 4) {
            this.protocol.pauseBarcode();
            return -12;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else if (!this.isBTConnected()) {
            // Without a link in state 2, the trigger is pressed or released without the hot-swap
            // and mode checks; 0 on success, -35 on failure.
            return (state ? this.protocol.pressTrigger() : this.protocol.setTrigger(false)) ? 0 : -35;
        } else if (this.checkHotswapState()) {
            return -37;
        } else {
            // With a link, -6 applies under the same trigger-mode and mode-key rule as
            // SB_StartScan; otherwise the trigger result gives 0 or -35.
            return this.SD_GetTriggerMode() != 1 && this.SD_GetModeKeyEnableState() == 1 ? -6 : (state ? this.protocol.pressTrigger() : this.protocol.setTrigger(false)) ? 0 : -35;
        }
    }

    @Override
    public int BC_PauseBarcode() {
        DebugLog.log(3, true, TAG, "BC_PauseBarcode");
        if (!this.checkCondition()) {
            return -7;
        } else if (this.getBatteryLevel() <= 4) {
            this.protocol.pauseBarcode();
            return -12;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else {
            // A false pause result is reported as -34.
            return this.protocol.pauseBarcode() ? 0 : -34;
        }
    }

    @Override
    public int BC_ResumeBarcode() {
        DebugLog.log(3, true, TAG, "BC_ResumeBarcode");
        if (!this.checkCondition()) {
            return -7;
        } else if (this.getBatteryLevel() <= 4) {
            this.protocol.pauseBarcode();
            return -12;
        } else if (this.isCommandBlocked()) {
            return -4;
        } else if (this.isCommandProcessing()) {
            return -4;
        } else {
            // A false resume result is reported as -33.
            int ret = this.protocol.resumeBarcode(null) ? 0 : -33;
            if (ret == 0) {
                // After a successful resume, ByteUtils2.sleep(500L) runs on the calling thread
                // before 0 is returned.
                ByteUtils2.sleep(500L);
            }

            return ret;
        }
    }

    @Override
    public void BC_ResumeBarcode(BCResumeListener listener) {
        DebugLog.log(3, true, TAG, "BC_ResumeBarcode BCResumeListener");
        // Without a listener nothing is sent and nothing is reported.
        if (listener == null) {
            DebugLog.log(0, true, TAG, "BCResumeListener is null");
        } else {
            int ret = 0;
            if (!this.checkCondition()) {
                listener.onCompleted(-7);
                return;
            }

            if (this.getBatteryLevel() <= 4) {
                this.protocol.pauseBarcode();
                listener.onCompleted(-12);
                return;
            }

            if (this.isCommandBlocked()) {
                listener.onCompleted(-4);
                return;
            }

            if (this.isCommandProcessing()) {
                listener.onCompleted(-4);
                return;
            }

            // On success the listener is handed to protocol.resumeBarcode and is not called here;
            // only a false result is reported directly, as -33.
            ret = this.protocol.resumeBarcode(listener) ? 0 : -33;
            if (ret != 0) {
                listener.onCompleted(ret);
            }

        }
    }

    @Override
    public int BC_GetBarcodeState() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeState");
        if (!this.checkCondition()) {
            return -7;
        } else {
            int result = 2;
            int batteryLevel = this.getBatteryLevel();
            BTProtocol protocol = this.protocol;
            // Low host battery (4 or less) pauses barcode and reports 1; otherwise 1 without a
            // barcode session and 0 with one. result keeps 2 only when protocol is null at this
            // read.
            if (batteryLevel <= 4) {
                result = 1;
                protocol.pauseBarcode();
            } else if (protocol != null) {
                if (this.protocol.barcodeSession() == null) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            return result;
        }
    }


    @Override
    public int BC_SetBarcodeKeyFormat(int BCKeyFormat) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeKeyFormat");
        // Formats 0..3 pass, checked before the key mapper is looked up.
        if(BCKeyFormat > 3 || BCKeyFormat < 0) {
            DebugLog.log(0, true, TAG, "BC_SetBarcodeKeyFormat range = SDConsts.BCKeyFormat.PTT_SCAN ~ SDConsts.BCKeyFormat.SCAN_SCAN");
            return -3;
        }

        // Key codes are looked up by name; a name the platform lacks gives KEYCODE_UNKNOWN.
        int scanLeft = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int scanRight = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");
        DebugLog.log(0, true, TAG, "BCKeyFormat = " + BCKeyFormat);

        try {
            KeyMapperManager keyMapper = (KeyMapperManager) context.getSystemService("keymapper");
            if (keyMapper != null) {
                try {
                    // 0 removes both remaps, 1 swaps the two scan keys, 2 maps only right to left,
                    // 3 maps only left to right; BC_GetBarcodeKeyFormat reads these states back.
                    switch (BCKeyFormat) {
                        case 0: {
                            keyMapper.removeKeyMapSetting(scanLeft);
                            keyMapper.removeKeyMapSetting(scanRight);
                        }
                        break;

                        case 1: {
                            keyMapper.setKeyMapping(scanLeft, scanRight);
                            keyMapper.setKeyMapping(scanRight, scanLeft);
                        }
                        break;

                        case 2: {
                            keyMapper.removeKeyMapSetting(scanLeft);
                            keyMapper.setKeyMapping(scanRight, scanLeft);
                        }
                        break;

                        case 3: {
                            keyMapper.setKeyMapping(scanLeft, scanRight);
                            keyMapper.removeKeyMapSetting(scanRight);
                        }
                        break;
                    }
                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "not supported API.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "not supported Class.");
                    return -36;
                } catch (NullPointerException e) {
                    DebugLog.log(0, true, TAG, "NullPointerException");
                    return -36;
                }
            } else {
                // A null key mapper service means the platform cannot remap keys here, so -36.
                return -36;
            }
        } catch (NoClassDefFoundError e) {
            // When the key mapper classes are absent, the format is sent as the "mode" extra of a
            // broadcast and 0 is returned after a 20 ms pause, with no confirmation.
            DebugLog.log(0, true, TAG, "Can't find KeyMapper class");

            String str1 = Build.DEVICE;
            String str2 = Build.PRODUCT;
            String str3 = Build.MODEL;

            Intent intent = new Intent();
            intent.setAction("com.bluebird.action.key_custom.switch");
            intent.putExtra("mode", BCKeyFormat);
            this.context.sendBroadcast(intent);

            ByteUtils2.sleep(20L);
        }

        return 0;
    }

    @Override
    public int BC_GetBarcodeKeyFormat() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeKeyFormat");

        int scanLeft = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_L");
        int scanRight = KeyEvent.keyCodeFromString("KEYCODE_PTT_SCAN_R");

        try {
            KeyMapperManager keyMapper = (KeyMapperManager) context.getSystemService("keymapper");
            if (keyMapper != null) {
                try {
                    KeyMapperData leftKey = keyMapper.getKeyMapping(scanLeft);
                    KeyMapperData rightKey = keyMapper.getKeyMapping(scanRight);

                    // No remap on either key reads as 0; a two-way swap as 1; left-to-right alone
                    // as 3; right-to-left alone as 2. Any other mix also returns 3.
                    if ((null == leftKey) && (null == rightKey)) {
                        return 0;
                    }

                    if ((null != leftKey) && leftKey.getTargetKey() == scanRight && (null != rightKey)
                            && rightKey.getTargetKey() == scanLeft) {
                        return 1;
                    } else if ((null != leftKey) && leftKey.getTargetKey() == scanRight&& (null == rightKey)) {

                        return 3;
                    } else if ((null == leftKey) && (null != rightKey) && rightKey.getTargetKey() == scanLeft) {

                        return 2;
                    }
                    return 3;


                } catch (NoSuchMethodError e) {
                    DebugLog.log(0, true, TAG, "not supported API.");
                    return -36;
                } catch (NoClassDefFoundError e) {
                    DebugLog.log(0, true, TAG, "not supported Class.");
                    return -36;
                } catch (NullPointerException e) {
                    DebugLog.log(0, true, TAG, "NullPointerException");
                    return -36;
                }
            }
        } catch (NoClassDefFoundError e) {
            DebugLog.log(0, true, TAG, "Can't find KeyMapper class");

            /* Fall back to the key_custom system property */
            Class<?> systemProperties = null;
            // Without the key mapper classes, the format is read from a system property by
            // reflection on android.os.SystemProperties; the "0" default makes an unset property
            // read as format 0.
            try {
                systemProperties = Class.forName("android.os.SystemProperties");
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
                return -36;
            }

            Method method = null;
            try {
                method = systemProperties.getMethod("get", String.class, String.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
                return -36;
            }

            String barcodeKeyFormat = null;
            try {
                barcodeKeyFormat = (String) method.invoke(systemProperties, "persist.bluebird.key_custom", "0");
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
                return -36;
            } catch (IllegalArgumentException e1) {
                e1.printStackTrace();
                return -36;
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
                return -36;
            }


            if(barcodeKeyFormat == null)
                return -36;
            else
                return Integer.parseInt(barcodeKeyFormat);
        }

        // Reached when the key mapper service is null.
        return -36;
    }

    @Override
    public int BC_SetBarcodeTriggerMode(int BCBarcodeTriggerMode) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeTriggerMode");
        // Modes 0..3 pass; the mode is an index into MODE_NAMES.
        if(BCBarcodeTriggerMode > 3 || BCBarcodeTriggerMode < 0) {
            DebugLog.log(0, true, TAG, "BCBarcodeTriggerMode range = SDConsts.BCBarcodeTriggerMode.LEVEL ~ SDConsts.BCBarcodeTriggerMode.AUTOSTAND");
            return -3;
        }

        if(checkCondition() == false) {
            return -7;
        }

        // Barcode parameter calls check the host battery; at 4 or less the protocol is notified
        // and -12 returned.
        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        // The hot-swap test applies only while the link is in state 2.
        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // Parameter 503 takes the mode's name under "value"; 2, for example, goes out as "Edge".
        return protocol.setBarcodeParamValue(503, "value", MODE_NAMES[BCBarcodeTriggerMode]);
    }

    @Override
    public int BC_GetBarcodeTriggerMode() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeTriggerMode");
        int result = -1;
        String value = null;

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // The reply is matched against MODE_NAMES; "-36" and "-35" replies become those codes and
        // any other text gives -1.
        value = protocol.getBarcodeParamString(503, "value");

        for(int i=0; i<MODE_NAMES.length; i++) {
            if(MODE_NAMES[i].equals(value)) {
                result = i;
                break;
            }
        }

        if(result == -1) {
            if("-36".equals(value)) {
                result = -36;
            } else if("-35".equals(value)) {
                result = -35;
            }
        }

        return result;
    }

    @Override
    public int BC_SetBarcodeMultiScan(int BCMultiScanState) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScan");
        if(BCMultiScanState != 0 && BCMultiScanState != 1) {
            DebugLog.log(0, true, TAG, "BCMultiScanState range = SDConsts.BCMultiScanState.DISABLE or SDConsts.BCMultiScanState.ENABLE");
            return -3;
        }

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // Multi-scan on or off is parameter 572, sent as "0" or "1".
        return protocol.setBarcodeParamValue(572, "value", Integer.toString(BCMultiScanState));
    }

    @Override
    public int BC_GetBarcodeMultiScanState() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeMultiScanState");
        if(this.checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // Returns parameter 572 as an int, the value BC_SetBarcodeMultiScan writes.
        return protocol.getBarcodeParamInt(572, "value");
    }

    @Override
    public int BC_SetBarcodeMultiScanNumber(int BCBarcodeMultiNumber) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        // Counts 1..10 pass; parameter 573 takes the number as text.
        if(BCBarcodeMultiNumber > 10 || BCBarcodeMultiNumber < 1) {
            DebugLog.log(0, true, TAG, "BCBarcodeMultiNumber range = SDConsts.BCBarcodeMultiNumber.MIN ~ SDConsts.BCBarcodeMultiNumber.MAX");
            return -3;
        }

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        return protocol.setBarcodeParamValue(573, "value", Integer.toString(BCBarcodeMultiNumber));
    }

    @Override
    public int BC_GetBarcodeMultiScanNumber() {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScanNumber");
        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // A null reply gives -1, "-36" and "-35" pass through as codes, and other text is parsed
        // as the number.
        String value = protocol.getBarcodeParamString(573, "value");
        if(value == null) {
            return -1;
        }
        if("-36".equals(value)) {
            return -36;
        } else if ("-35".equals(value)) {
            return -35;
        } else {
            return Integer.parseInt(value);
        }
    }

    @Override
    public int BC_SetBarcodeMultiScanType(int BCMultiScanType) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeMultiScanType");
        // Only 0 and 1 pass; parameter 574 takes it as text.
        if(BCMultiScanType != 0 && BCMultiScanType != 1) {
            DebugLog.log(0, true, TAG, "BCMultiScanType range = SDConsts.BCMultiScanType.DISABLE or SDConsts.BCMultiScanType.ENABLE");
            return -3;
        }

        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        return protocol.setBarcodeParamValue(574, "value", Integer.toString(BCMultiScanType));
    }

    @Override
    public int BC_GetBarcodeMultiScanType() {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeMultiScanType");
        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        if(isBTConnected() && checkHotswapState()) {
            return -37;
        }

        // Returns parameter 574 as an int.
        return protocol.getBarcodeParamInt(574, "value");
    }

    @Override
    public int BC_SetBarcodeParam(int BCItemType, String val) {
        DebugLog.log(3, true, TAG, "BC_SetBarcodeParamStr");
        if(checkCondition() == false) {
            return -7;
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return -12;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        // The item type and value pass through unchecked; no hot-swap test is made on this path.
        return protocol.setBarcodeParam(BCItemType, val);
    }

    @Override
    public String BC_GetBarcodeParam(int BCItemType) {
        DebugLog.log(3, true, TAG, "BC_GetBarcodeParam");
        if(checkCondition() == false) {
            return Integer.toString(-7);
        }

        if(getBatteryLevel() <= 4) {
            protocol.notifyLowBattery();
            return Integer.toString(-12);
        }

        if(isCommandBlocked()) {
            return Integer.toString(-4);
        }

        if(isCommandProcessing()) {
            return Integer.toString(-4);
        }

        // Error codes come back as decimal text because the parameter value is a string.
        return protocol.getBarcodeParam(BCItemType);
    }

    @Override
    public int BC_GetSupportedDevicesInfo() {
        DebugLog.log(3, true, TAG, "BC_GetSupportedDevicesInfo");
        if(checkCondition() == false) {
            return -7;
        }

        if(isCommandBlocked()) {
            return -4;
        }

        if(isCommandProcessing()) {
            return -4;
        }

        // No battery or hot-swap check runs before this query.
        return protocol.getSupportedDevicesInfo();
    }

    /**
     * Rebinds an existing reader to a new context and handler; a null argument marks it
     * uninitialized but keeps its old references. The protocol gets the new pair only when it
     * reports itself initialized.
     */
    private void reInit(Context context, Handler handler) {
        DebugLog.log(3, true, TAG, "reInit");
        if((context == null) || (handler == null)) {
            DebugLog.log(0, true, TAG, "Error, Create Reader Failed. context or handler is null");
            initialized = false;
        } else {
            this.context = context;
            this.handler = handler;
            initialized = true;

            cachedVersion = null;

            if(helper == null) {
                helper = new SbParamRegistry();
            }

            if((protocol != null) && (protocol.isInitialized())) {
                protocol.updateContext(this.context, this.handler);
            }
        }
    }

    private boolean isBTConnected() {
        DebugLog.log(3, true, TAG, "isBTConnected");
        // Connected means connect state 2; BT_GetConnectState reports 0 when Bluetooth is off or
        // no protocol exists.
        if(BT_GetConnectState() == 2) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isReaderAvailable() {
        DebugLog.log(3, true, TAG, "isReaderAvailable");
        if(initialized == false) {
            DebugLog.log(0, true, TAG, "Reader is not available. Retry GetReader.");
        }

        return initialized;
    }

    private boolean isBTObjectAvailable() {
        DebugLog.log(3, true, TAG, "isBTObjectAvailable");
        if(protocol == null) {
            DebugLog.log(0, true, TAG, "Bluetooth object is not exist");
            return false;
        }
        return true;
    }

    private boolean isRFIDMode() {
        DebugLog.log(3, true, TAG, "isRFIDMode");
        // RFID mode is sled trigger mode 0; an error code from the query counts as not RFID mode.
        return SD_GetTriggerMode() == 0;
    }

    private int getBoardType() {
        DebugLog.log(3, true, TAG, "getBoardType");
        // Boards with firmware older than 20161104 are reported as type 0 without asking; newer
        // ones answer command 25.
        if(isVersionAtLeast(20161104)) {
            return processSDCmd((byte) 25);
        }
        return 0;
    }

    private boolean checkHotswapState() {
        DebugLog.log(3, true, TAG, "checkHotswapState");
        return protocol.isHotswapping();
    }

    private boolean checkCondition() {
        DebugLog.log(3, true, TAG, "checkCondition");
        // True only for an initialized reader with a protocol; callers return -7 otherwise.
        return isReaderAvailable() && isBTObjectAvailable();
    }

    private boolean isCommandProcessing() {
        // A missing protocol counts as busy; otherwise getState2 must be 0 for a new command to
        // run.
        if(protocol != null) {
            if(protocol.getState2() != 0) {
                DebugLog.log(0, true, TAG, "Can't process command. Other command is processing." + protocol.getState2());
                DebugLog.log(0, true, TAG, "Current state = " + protocol.getState2());
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    private boolean isCommandBlocked() {
        // A missing protocol counts as not blocked, leaving that case to checkCondition.
        if(protocol != null) {
            if(protocol.isBlocked()) {
                DebugLog.log(0, true, TAG, "Can't process command. blocked. Other command is processing.");
                DebugLog.log(0, true, TAG, "Current state = " + protocol.getState2());
                return true;
            }
        }
        return false;
    }

    private int checkKillPassword(String killPassword) {
        DebugLog.log(3, true, TAG, "checkKillPassword");
        // Kill passwords must be exactly 8 characters, and null fails too.
        if(killPassword == null || killPassword.length() != 8) {
            DebugLog.log(0, true, TAG, "killPassword length error. Correct length = SDConsts.KILL_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    private int checkAccessPassword(String accessPassword) {
        DebugLog.log(3, true, TAG, "checkAccessPassword");
        // Access passwords must be exactly 8 characters, and null fails too.
        if(accessPassword == null || accessPassword.length() != 8) {
            DebugLog.log(0, true, TAG, "accessPassword length error. Correct length = SDConsts.ACCESS_PASSWORD_LENGTH");
            return -3;
        }
        return 0;
    }

    private int checkMemType(int memType) {
        DebugLog.log(3, true, TAG, "checkMemType");
        // Memory types 0..3 pass.
        if(memType > 3 || memType < 0) {
            DebugLog.log(0, true, TAG, "RFMemType range = SDConsts.RFMemType.RESERVED ~ SDConsts.RFMemType.USER");
            return -3;
        }
        return 0;
    }

    private int checkSeqID(int seqId) {
        DebugLog.log(3, true, TAG, "checkSeqID");
        // Sequence ids 0..65535 pass.
        if(seqId > 65535 || seqId < 0) {
            DebugLog.log(0, true, TAG, "seqId range = 0 ~ 65535R");
            return -3;
        }
        return 0;
    }

    private String processSBCmdString(byte cmd) {
        DebugLog.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSBCmdString(cmd);
    }

    private int processSBCmd(byte cmd) {
        DebugLog.log(3, true, TAG, "processSBCmd b");
        return protocol.processSBCmd(cmd);
    }

    private int processSBCmdWithArray(byte cmd, byte [] data) {
        DebugLog.log(3, true, TAG, "processSBCmd b b[]");
        return protocol.processSBCmd(cmd, data);
    }

    private int processSDCmd(byte cmd) {
        DebugLog.log(3, true, TAG, "processSDCmd b");
        return protocol.processSDCmd(cmd);
    }

    private int processSDCmdWithByte(byte cmd, byte data) {
        DebugLog.log(3, true, TAG, "processSDCmd b b");
        return protocol.processSDCmd(cmd, data);
    }

    private int processSDCmdWithArray(byte cmd, byte [] data) {
        DebugLog.log(3, true, TAG, "processSDCmd b b[]");
        return protocol.processSDCmd(cmd, data);
    }

    private String processSDCmdString(byte cmd) {
        DebugLog.log(3, true, TAG, "processSDCmdString b");
        // Returns the protocol's text reply for the command byte.
        String result = protocol.processSDCmdString(cmd);
        if(result == Integer.toString(-1)) {
            result = "Error";
        } else if(result == Integer.toString(-32)) {
            result = "Timeout error";
        }
        return result;
    }

    private String processSBCmdStringRaw(byte cmd) {
        DebugLog.log(3, true, TAG, "processSBCmdString b");
        return protocol.processSBCmdStringRaw(cmd);
    }

    private int processSBCmdE710(byte cmd){
        DebugLog.log(3, true, TAG, "processSBCmdE710 b");
        return protocol.processSBCmdE710(cmd);
    }

    private int processSBCmdE710WithArray(byte cmd, byte[] data){
        DebugLog.log(3, true, TAG, "processSBCmdE710 b[]");
        return protocol.processSBCmdE710(cmd, data);
    }

    private int processSDCmdE710(byte cmd){
        DebugLog.log(3, true, TAG, "processSDCmdE710 b");
        return protocol.processSDCmdE710(cmd);
    }

    private int processSDCmdE710WithByte(byte cmd, byte data){
        DebugLog.log(3, true, TAG, "processSDCmdE710 b b");
        return protocol.processSDCmdE710(cmd, data);
    }

    private int processSDCmdE710WithArray(byte cmd, byte[] data){
        DebugLog.log(3, true, TAG, "processSDCmdE710 b b[]");
        return protocol.processSDCmdE710(cmd, data);
    }

    private String processSDCmdStringE710(byte cmd) {
        DebugLog.log(3, true, TAG, "processSDCmdStringE710 b");
        // Type 2 counterpart of processSDCmdString, returning the protocol's text reply.
        String result = protocol.processSDCmdStringE710(cmd);
        if(result == Integer.toString(-1)) {
            result = "Error";
        } else if(result == Integer.toString(-32)) {
            result = "Timeout error";
        }
        return result;
    }

    // Picks the power limit from the region code and the command
    private int resolveCommand(int command){
        // protocol.getRegion turns the requested region into the id canChangeRegion switches on;
        // the serial must allow that id, and the power limit then depends on the id and the
        // requested region. Example: region 35 with id 0 gives a limit of 14, region 19 with id 0
        // gives 22, and id 7 gives 26 whatever the region.
        int region = protocol.getRegion(command);
        String country = processSDCmdString((byte) 9);
        if(country != null){
            if(!canChangeRegion(region, country)){
                return -1;
            }
        }

        if(region == 7){
            return setRfPowerLimit(26);
        }

        if(region == 0){
            if(command == 35){
                return setRfPowerLimit(14);
            } else if(command == 33){
                return setRfPowerLimit(20);
            } else if((command == 28)
                    || (command == 22)
                    || (command == 10)){
                return setRfPowerLimit(26);
            } else if(command == 34){
                return setRfPowerLimit(27);
            } else if(command == 19){
                return setRfPowerLimit(22);
            }
            // Other regions with id 0 get the full limit of 30.
            return setRfPowerLimit(30);
        }

        if(region == 1){
            if((command == 36) || (command == 37)){
                return setRfPowerLimit(26);
            }
            return setRfPowerLimit(30);
        }

        if(region == 3){
            return setRfPowerLimit(24);
        }

        if(region == 6){
            return setRfPowerLimit(17);
        }

        if(region == 8){
            return setRfPowerLimit(27);
        }

        // Ids not listed above get the full 30; the return value is setRfPowerLimit's code, so the
        // caller proceeds only on 0.
        return setRfPowerLimit(30);
    }

    // Same as resolveCommand, for the E710 module
    private int resolveCommandByDevice(int command){
        int region = protocol.getRegionE710(command);
        String country = processSDCmdStringE710((byte) 9);
        if(country != null){
            // Same limit table as resolveCommand, but the region id comes from getRegionE710 and
            // the serial check from canChangeRegionLegacy.
            if(!canChangeRegionLegacy(region, country)){
                return -1;
            }
        }

        if(region == 7){
            return setRfPowerLimit(26);
        }

        if(region == 0){
            if(command == 35){
                return setRfPowerLimit(14);
            } else if(command == 33){
                return setRfPowerLimit(20);
            } else if((command == 28)
                    || (command == 22)
                    || (command == 10)){
                return setRfPowerLimit(26);
            } else if(command == 34){
                return setRfPowerLimit(27);
            } else if(command == 19){
                return setRfPowerLimit(22);
            }
            return setRfPowerLimit(30);
        }

        if(region == 1){
            if((command == 36) || (command == 37)){
                return setRfPowerLimit(26);
            }
            return setRfPowerLimit(30);
        }

        if(region == 3){
            return setRfPowerLimit(24);
        }

        if(region == 6){
            return setRfPowerLimit(17);
        }

        if(region == 8){
            return setRfPowerLimit(27);
        }

        return setRfPowerLimit(30);
    }

    private boolean isVersionAtLeast(int version) {
        boolean result = false;

        // The version is fetched once and reused until something clears cachedVersion.
        if(cachedVersion == null) {
            cachedVersion = SD_GetVersion();
        }

        String version1 = cachedVersion;
        if(version1 == null || version1.length() < 15) {
            cachedVersion = null;
            return false;
        }

        // Characters 7..14 of the version are parsed as a number. Example: "ABCDEFG20161104xyz"
        // gives 20161104, which meets a 20161104 requirement; a non-numeric slice returns false
        // but keeps the cache.
        String version2 = version1.substring(0, 15);

        try {
            int ver = Integer.parseInt(version2.substring(7, version2.length()));
            if(ver >= version) {
                result = true;
            }
        } catch(NumberFormatException e) {
            DebugLog.log(0, true, TAG, "NumberFormatException");
            result = false;
        }


        return result;
    }

    private int getBatteryLevel() {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DebugLog.log(3, true, TAG, "BT::checkBatteryLevel 0");
                // A null receiver makes registerReceiver return the current sticky battery
                // broadcast without registering anything; from API level O the flags overload is
                // used.
                intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), 2);
            } else {
                DebugLog.log(3, true, TAG, "BT::checkBatteryLevel 1");
                intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }

            // The raw "level" extra is returned, 0 when absent; a null intent or any other
            // exception gives -1, which the barcode checks treat as low battery.
            return intent.getIntExtra("level", 0);
        }catch(Exception e){
            DebugLog.log(0, true, TAG, "BT::checkBatteryLevel Exception ...");
            return -1;
        }
    }


    private boolean isRfr900File(String uri) {
        String val = "";
        byte[] bytes = null;
        File file = new File(uri);
        if (!file.exists()) {
            return false;
        }

        // The whole file is read into one array by a single read call; only its last 15 bytes are
        // tested.
        int fileLength = (int) file.length();
        bytes = new byte[fileLength];
        InputStream in;
        try {
            in = new FileInputStream(file);
            in.read(bytes);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // the model name is stored in the last 15 bytes of the file
        if (fileLength > 0x0F) {
            byte[] subBytes = new byte[0x0F];
            // For a 1000-byte file this copies bytes 985 to 999.
            System.arraycopy(bytes, (int) (fileLength - 0x0F), subBytes, 0, 0x0F);

            // bytesToHex turns the 15 bytes into characters, and the test looks for the 900-family
            // marker among them.
            val = bytesToHex(subBytes);
            if (val != null && val.contains("RFR900")) {
                return true;
            }
        }

        return false;
    }

    private boolean isRfr900Uri(Uri uri) {
        InputStream in = null;
        String val = "";
        int fileLength = 0;
        byte[] bytes = null;

        // A content uri that cannot be opened leaves in as null and gives false.
        try {
            in = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        if (in == null) {
            return false;
        }

        try {
            // The whole stream is read: a content stream's available() need not be its length.
            bytes = FirmwareUpdater.slice(in, 0, -1);
            fileLength = bytes.length;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (fileLength > 0x0F) {
            byte[] subBytes = new byte[0x0F];
            System.arraycopy(bytes, (int) (fileLength - 0x0F), subBytes, 0, 0x0F);

            val = bytesToHex(subBytes);
            if (val != null && val.contains("RFR900")) {
                return true;
            }
        }

        return false;
    }

    private String bytesToHex(byte[] bytes) {
        // Despite the name, each byte is formatted as two hex digits, parsed back with radix 16
        // through ByteUtils2.parseInt, and appended as one character, so the result has one
        // character per byte.
        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < bytes.length; i++) {
            String s = String.format("%02X", Byte.valueOf(bytes[i]));
            buffer.append((char) ByteUtils2.parseInt(s, 0x10));
        }

        return buffer.toString();
    }

    private boolean canChangeRegion(int startID, String name) {
        // A name without the 900-family marker passes at once; so does one with the dashed 900
        // marker. Otherwise the region id picks the marker family the serial must contain.
        if (name.contains("RFR900")) {
            if (name.contains("RFR900-")) {
                return true;
            }

            // Empty if-bodies below mean the serial passes for that id; failures log and return
            // false.
            switch (startID) {
                case 0: // FCC: RFR9XX-N / RFR9XX-SN
                    if (name.contains("RFR900N") || name.contains("RFR900SN") ||
                            name.contains("RFR901N") || name.contains("RFR901SN")
                            || name.contains("RFR971N") || name.contains("RFR971SN")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to FCC");
                        return false;
                    }
                    break;

                case 1: // EU: RFR9XX-W / RFR9XX-SW
                    if (name.contains("RFR900W") || name.contains("RFR900SW") ||
                            name.contains("RFR901W") || name.contains("RFR901SW")
                            || name.contains("RFR971W") || name.contains("RFR971SW")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to EU");
                        return false;
                    }
                    break;

                case 2: // JAPAN_1: RFR9XX-J1 / RFR9XX-SJ1
                    if (name.contains("RFR900J1") || name.contains("RFR900SJ1") ||
                            name.contains("RFR901J1") || name.contains("RFR901SJ1")
                        || name.contains("RFR971J1") || name.contains("RFR971SJ1")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_1");
                        return false;
                    }
                    break;

                case 3: // JAPAN_2: RFR9XX-J2 / RFR9XX-SJ2
                    if (name.contains("RFR900J2") || name.contains("RFR900SJ2") ||
                            name.contains("RFR901J2") || name.contains("RFR901SJ2")
                            || name.contains("RFR971J2") || name.contains("RFR971SJ2")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_2");
                        return false;
                    }
                    break;

                case 4: // CHINA: RFR9XX-C / RFR9XX-SC except RFR900CL
                    if (name.contains("RFR900C") || name.contains("RFR900SC") ||
                            name.contains("RFR901C") || name.contains("RFR901SC")
                            || name.contains("RFR971C") || name.contains("RFR971SC")) {
                        // For id 4, a 900-family CL serial, which also contains the C marker, is
                        // refused.
                        if (name.contains("RFR900CL")) {
                            DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                            return false;
                        }
                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                        return false;
                    }
                    break;

                case 5: // EGYPT: RFR9XX-EG / RFR9XX-SEG
                    if (name.contains("RFR900EG") || name.contains("RFR900SEG") ||
                            name.contains("RFR901EG") || name.contains("RFR901SEG")
                            || name.contains("RFR971EG") || name.contains("RFR971SEG")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to EGYPT");
                        return false;
                    }
                    break;

                case 6: // ALGERIA: RFR9XX-DZ / RFR9XX-SDZ
                    if (name.contains("RFR900DZ") || name.contains("RFR900SDZ") ||
                            name.contains("RFR901DZ") || name.contains("RFR901SDZ")
                            || name.contains("RFR971DZ") || name.contains("RFR971SDZ")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to ALGERIA");
                        return false;
                    }
                    break;

                case 7: // MOROCCO: RFR9XX-MA / RFR9XX-SMA
                    if (name.contains("RFR900MA") || name.contains("RFR900SMA") ||
                            name.contains("RFR901MA") || name.contains("RFR901SMA")
                            || name.contains("RFR971MA") || name.contains("RFR971SMA")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to MOROCCO");
                        return false;
                    }
                    break;

                case 8: // CHILE: RFR9XX-CL / RFR9XX-SCL
                    if (name.contains("RFR900CL") || name.contains("RFR900SCL") ||
                            name.contains("RFR901CL") || name.contains("RFR901SCL")
                            || name.contains("RFR971CL") || name.contains("RFR971SCL")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHILE");
                        return false;
                    }
                    break;

                case 9: // IL: RFR9XX-IL / RFR9XX-SIL
                    if (name.contains("RFR900IL") || name.contains("RFR900SIL") ||
                            name.contains("RFR901IL") || name.contains("RFR901SIL")
                            || name.contains("RFR971IL") || name.contains("RFR971SIL")) {

                    } else {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to other region except IL.");
                        return false;
                    }
                    break;

                default:
                    // Ids outside 0..9 are refused.
                    DebugLog.log(0, true, TAG, "This device has abnormal serial number");
                    return false;
            }
        }else {
            DebugLog.log(0, true, TAG, "BT RFR900/RFR971 first check TRUE");
            return true;
        }
        return true;
    }

    private boolean canChangeRegionLegacy(int startID, String name) {
        // Unlike canChangeRegion, every serial is checked against the id; there is no early pass
        // for names outside a family.
        switch (startID) {
            case 0: // FCC: RFR9XX-N / RFR9XX-SN
                // For id 0, one specific W-family serial is also accepted, and id 1 below refuses
                // that same serial.
                if (name.contains("RFR901N") || name.contains("RFR901SN") ||
                        name.contains("RFR900N") || name.contains("RFR900SN")
                        || name.contains("RFR901WLAUNBA011")
                        || name.contains("RFR971N") || name.contains("RFR971SN")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to FCC");
                    return false;
                }
                break;

            case 1: // EU: RFR9XX-W / RFR9XX-SW
                if (name.contains("RFR901W") || name.contains("RFR901SW") ||
                        name.contains("RFR900W") || name.contains("RFR900SW")
                        || name.contains("RFR971W") || name.contains("RFR971SW")) {
                    if (name.contains("RFR901WLAUNBA011")) {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to EU");
                        return false;
                    }
                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to EU");
                    return false;
                }
                break;

            case 2: // JAPAN_1: RFR9XX-J1 / RFR9XX-SJ1
                if (name.contains("RFR901J1") || name.contains("RFR901SJ1") ||
                        name.contains("RFR900J1") || name.contains("RFR900SJ1")
                        || name.contains("RFR971J1") || name.contains("RFR971SJ1")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_1");
                    return false;
                }
                break;

            case 3: // JAPAN_2: RFR9XX-J2 / RFR9XX-SJ2
                if (name.contains("RFR901J2") || name.contains("RFR901SJ2") ||
                        name.contains("RFR900J2") || name.contains("RFR900SJ2")
                        || name.contains("RFR971J2") || name.contains("RFR971SJ2")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to JAPAN_2");
                    return false;
                }
                break;

            case 4: // CHINA: RFR9XX-C / RFR9XX-SC except RFR901CL
                if (name.contains("RFR901C") || name.contains("RFR901SC") ||
                        name.contains("RFR900C") || name.contains("RFR900SC")
                        || name.contains("RFR971C") || name.contains("RFR971SC")) {
                    // For id 4 the 901-family CL serial is refused even though it contains the C
                    // marker.
                    if (name.contains("RFR901CL")) {
                        DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                        return false;
                    }
                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHINA");
                    return false;
                }
                break;

            case 5: // EGYPT: RFR9XX-EG / RFR9XX-SEG
                if (name.contains("RFR901EG") || name.contains("RFR901SEG") ||
                        name.contains("RFR900EG") || name.contains("RFR900SEG")
                        || name.contains("RFR971EG") || name.contains("RFR971SEG")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to EGYPT");
                    return false;
                }
                break;

            case 6: // ALGERIA: RFR9XX-DZ / RFR9XX-SDZ
                if (name.contains("RFR901DZ") || name.contains("RFR901SDZ") ||
                        name.contains("RFR900DZ") || name.contains("RFR900SDZ")
                        || name.contains("RFR971DZ") || name.contains("RFR971SDZ")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to ALGERIA");
                    return false;
                }
                break;

            case 7: // MOROCCO: RFR9XX-MA / RFR9XX-SMA
                if (name.contains("RFR901MA") || name.contains("RFR901SMA") ||
                        name.contains("RFR900MA") || name.contains("RFR900SMA")
                        || name.contains("RFR971MA") || name.contains("RFR971SMA")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to MOROCCO");
                    return false;
                }
                break;

            case 8: // CHILE: RFR9XX-CL / RFR9XX-SCL
                if (name.contains("RFR901CL") || name.contains("RFR901SCL") ||
                        name.contains("RFR900CL") || name.contains("RFR900SCL")
                        || name.contains("RFR971CL") || name.contains("RFR971SCL")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to CHILE");
                    return false;
                }
                break;

            case 9: // IL: RFR9XX-IL / RFR9XX-SIL
                if (name.contains("RFR901IL") || name.contains("RFR901SIL") ||
                        name.contains("RFR900IL") || name.contains("RFR900SIL")
                        || name.contains("RFR971IL") || name.contains("RFR971SIL")) {

                } else {
                    DebugLog.log(0, true, TAG, "This RFRxxx can't change to other region except IL.");
                    return false;
                }
                break;

            default:
                // Ids outside 0..9 are refused.
                DebugLog.log(0, true, TAG, "This device has abnormal serial number");
                return false;
        }

        return true;
    }

    // saves the current inventory settings and applies fixed ones (true), or restores the saved ones (false)
    private int syncSettings(boolean toForegroundTask) {
        // Each step returns at once on failure: a negative read or a nonzero write ends the call
        // with that code, leaving earlier changes in place.
        int ret = -1;
        String value;

        if (toForegroundTask) {
            if (inventoryState == null) {
                inventoryState = new InventoryState();
            }

            // Keys 33, 26 and 28 are the ones RF_GetSingulationControl and the min/max queries
            // read; all three are saved before key 33 is forced to 1 with bounds 0 and 15.
            ret = protocol.getSetting(33);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMpOff(ret);

            ret = protocol.getSetting(26);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMAc(ret);

            ret = protocol.getSetting(28);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMOpt(ret);

            ret = protocol.setSetting(33, Integer.toString(1), Integer.toString(0), Integer.toString(15), "0");
            if (ret != 0) {
                return ret;
            }

            // Key 52, the duty-cycle key, is saved from its text form and forced to 0.
            value = protocol.getSettingString(52);
            ret = "".equals(value) ? -1 : ByteUtils2.toInt(value);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setMSel(ret);

            ret = protocol.setSettingString(52, Integer.toString(0));
            if (ret != 0) {
                return ret;
            }

            // Key 19, the dwell-time key, is saved and forced to 50.
            ret = protocol.getSetting(19);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setQMode(ret);

            ret = protocol.setSetting(19, Integer.toString(50), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            // Key 31, the key RF_SetRadioPowerState writes, is saved and forced to 300.
            ret = protocol.getSetting(31);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setTqSleep(ret);

            ret = protocol.setSetting(31, Integer.toString(300), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            // Key 40, the toggle key, is saved and forced to 1.
            ret = protocol.getSetting(40);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setTxWait(ret);

            ret = protocol.setSetting(40, Integer.toString(1), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            // Key 39, the selection-flag key, is saved and forced to 3.
            value = protocol.getSettingString(39);
            ret = "".equals(value) ? -1 : ByteUtils2.toInt(value);
            if (ret < 0) {
                return ret;
            }
            inventoryState.setSelTagData(ret);

            ret = protocol.setSettingString(39, Integer.toString(3));
            if (ret != 0) {
                return ret;
            }
            // The saved mark is set only after every step succeeded.
            inventoryState.setSaved(true);

        } else {
            if (inventoryState == null) {
                // Nothing saved means nothing to restore, reported as success.
                return 0;
            }

            ret = protocol.setSetting(33, Integer.toString(inventoryState.getMpOff()), Integer.toString(inventoryState.getMAc()), Integer.toString(inventoryState.getMOpt()), "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSettingString(52, Integer.toString(inventoryState.getMSel()));
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting(19, Integer.toString(inventoryState.getQMode()), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            // The saved key 31 reading is multiplied by 10 when written back, the same scaling
            // RF_SetRadioPowerState applies: a saved 30 goes back as "300".
            ret = protocol.setSetting(31, Integer.toString(inventoryState.getTqSleep() * 10), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSetting(40, Integer.toString(inventoryState.getTxWait()), null, null, "0");
            if (ret != 0) {
                return ret;
            }

            ret = protocol.setSettingString(39, Integer.toString(inventoryState.getSelTagData()));
            if (ret != 0) {
                return ret;
            }

            // After a full restore the mark is cleared and the record reset for the next run.
            inventoryState.setSaved(false);
            inventoryState.reset();

        }
        return ret;
    }

    private int sendSetupCommand(int scmd) {
        int dataSize = 0;
        byte[] scmdBuff = new byte[1];
        byte[] lenBuff = new byte[1];
        byte[] rfFrequencyBuff = new byte[4];
        byte[] qValueBuff = new byte[2];
        byte[] tagTypeBuff = new byte[1];
        byte[] trinsTimeBuff = new byte[1];
        byte[] singulationAlgorithmBuff = new byte[1];
        byte[] sectionBuff = null;

        byte[] buffer = null;
        int bufSize = 0;

        // Fields are filled only when scmd is 0x20 (32), the value RF_SetRegion passes.
        if (scmd == 0x20) {
            scmdBuff[0] = (byte) (ByteUtils2.toByte(0x20) & 0xff);
            lenBuff[0] = (byte) (ByteUtils2.toByte(27) & 0xff);

            rfFrequencyBuff = ByteUtils2.intToBytes(913250);
            qValueBuff = ByteUtils2.toShortBytes(500);
            tagTypeBuff[0] = (byte) (ByteUtils2.toByte(17) & 0xff);
            trinsTimeBuff[0] = (byte) (ByteUtils2.toByte(24) & 0xff);
            singulationAlgorithmBuff[0] = (byte) (ByteUtils2.toByte(1) & 0xff);

            String section = "1~17";
            if (section.contains("~")) {
                // The 17 section bytes follow the loop's arithmetic: indexes 0..10 hold 1..11 and
                // indexes 11..16 hold i + 13, that is 24..29.
                byte[] sectionBuffer = new byte[17];
                for (int i = 0; i < sectionBuffer.length; i++) {
                    if (i < 11 || i > 16) {
                        sectionBuffer[i] = (byte) (ByteUtils2.toByte((i + 1)) & 0xff);
                    } else {
                        sectionBuffer[i] = (byte) (ByteUtils2.toByte((i + 13)) & 0xff);
                    }
                }
                dataSize = 17;

                sectionBuff = sectionBuffer;

            } else if (section.contains("^")) {
                String[] hex = section.split("\\^");
                int len = hex.length;
                dataSize = len;

                byte[] sectionBuffer = new byte[len];
                for (int i = 0; i < sectionBuffer.length; i++) {
                    sectionBuffer[i] = ByteUtils2.toByte(ByteUtils2.toInt(hex[i]) & 0xff);
                }

                sectionBuff = sectionBuffer;
            }
        }

        // The packet is 11 header bytes (1 command, 1 length, 4, 2, then three single bytes)
        // followed by dataSize section bytes, 28 bytes in all for 17.
        bufSize = dataSize + 11;
        buffer = new byte[bufSize];
        int position = 0;
        System.arraycopy(scmdBuff, 0, buffer, position, scmdBuff.length);
        position += scmdBuff.length;

        System.arraycopy(lenBuff, 0, buffer, position, lenBuff.length);
        position += lenBuff.length;

        System.arraycopy(rfFrequencyBuff, 0, buffer, position, 4);
        position += 4;

        System.arraycopy(qValueBuff, 0, buffer, position, 2);
        position += 2;

        System.arraycopy(tagTypeBuff, 0, buffer, position, tagTypeBuff.length);
        position += tagTypeBuff.length;

        System.arraycopy(trinsTimeBuff, 0, buffer, position, trinsTimeBuff.length);
        position += trinsTimeBuff.length;

        System.arraycopy(singulationAlgorithmBuff, 0, buffer, position, singulationAlgorithmBuff.length);
        position += singulationAlgorithmBuff.length;

        System.arraycopy(sectionBuff, 0, buffer, position, dataSize);

        ByteUtils2.printHex(buffer, bufSize);

        // Two raw commands go out in order; only the second command's result is returned.
        protocol.sendRawCommand((byte) 0xd2, buffer);
        return protocol.sendRawCommand((byte) 0xd3, ByteUtils2.intToBytes(20250123));
    }

    /**
     * Only Bluetooth, link, checkCondition and the in-progress test guard this call. Device type 1
     * ignores freq; type 2 sends it as decimal text with command 0x4a. The result is 0 once
     * dispatched, whatever the protocol did.
     */
    public int RF_StartCarrierWave(int freq) {
        if (!BT_IsEnabled()) {
            return -15;
        }

        if (!isBTConnected()) {
            return -5;
        }

        if (!checkCondition()) {
            return -7;
        }

        if (isCommandProcessing()) {
            return -4;
        }

        switch (protocol.getDeviceType()) {
            case 1:
                protocol.startCarrierWave();
                break;

            case 2:
                protocol.sendCommand(0x4a, String.valueOf(freq));
                break;
        }
        return 0;
    }

    public int RF_StopCarrierWave() {
        // No blocked or in-progress test; a scan state of 2097152 returns -1, otherwise the stop
        // is dispatched and 0 returned.
        DebugLog.log(3, true, TAG, "RF_StopCarrierWave");
        if (!BT_IsEnabled()) {
            return -15;
        }
        if (!isBTConnected()) {
            return -5;
        }

        if (!checkCondition()) {
            return -7;
        }
        if (protocol.getScanState() == 2097152) {
            return -1;
        }
        switch (protocol.getDeviceType()) {
            case 1:
                protocol.stopCarrierWave();
                break;

            case 2:
                protocol.sendCommand(0x4b, (String) null);
                break;
        }
        return 0;
    }

    private int setRfPowerLimit(int powerLimit) {
        DebugLog.log(3, true, TAG, "RF_SetPowerLimitation");
        // Limits 0..30 pass. When the current value read at 0x2c already equals the limit, nothing
        // is written; otherwise type 1 gets limit × 10 and type 2 limit × 100 at 0x2b, so 26 goes
        // out as "260" or "2600".
        if (powerLimit > 30 || powerLimit < 0) {
            DebugLog.log(0, true, TAG, "RFPower range = 0 ~ SDConsts.RFPower.MAX_POWER");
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

        switch (protocol.getDeviceType()) {
            case 1:
                if (protocol.getValue(0x2c) == powerLimit) {
                    return 0;
                } else {
                    return protocol.setValue(0x2b, Integer.toString(powerLimit * 10));
                }

            case 2:
                if (protocol.readValue(0x2c) == powerLimit) {
                    return 0;
                } else {
                    return protocol.sendCommand(0x2b, Integer.toString(powerLimit * 100));
                }

            default:
                return -1;
        }
    }

    @Override
    public int SD_GetType() {
        // Fixed at 0 in this class, which steers RF_SetEnableAntennaPort and the package update
        // away from their host-serial branches.
        return 0;
    }

    @Override
    public int SD_GetConnectionType() {
        // Fixed at -1 in this class.
        return -1;
    }

    public int RF_IMPJ_M775_Authenticate(String szPwd) {
        DebugLog.log(3, true, TAG, "RF_IMPJ_M775_Authenticate");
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
        // Requires RFID trigger mode like the inventory starts; only device type 2 can
        // authenticate.
        if (!isRFIDMode()) {
            return -6;
        }
        switch (protocol.getDeviceType()) {
            case 1:
                return -36;

            case 2:
                return protocol.authenticate(szPwd);

            default:
                return -1;
        }
    }

    private int checkTamType(int tamType) {
        DebugLog.log(3, true, TAG, "check_ND_TamType");
        // TAM types 1 and 2 pass.
        if (tamType <= 2 && tamType >= 1) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFTamType range = SDConsts.RFTamType.TAM1 ~ SDConsts.RFTamType.TAM2");
            return -3;
        }
    }

    private int checkKeyData(String keyData) {
        DebugLog.log(3, true, TAG, "check_ND_KeyData");

        int keyLen = keyData.length();
        // Only a key of exactly 32 characters passes.
        if (keyLen % 8 != 0 || keyLen != 32) {
            return -3;
        }

        DebugLog.log(3, true, TAG, "RFkeyData length = " + keyLen);
        return 0;
    }

    private int checkNdMemType(int rfNdMemType) {
        DebugLog.log(3, true, TAG, "check_ND_MemType");
        // Memory types 1..3 pass.
        if (rfNdMemType <= 3 && rfNdMemType >= 1) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFNDMemType range = SDConsts.RFNDMemType.EPC ~ SDConsts.RFMemType.USER");
            return -3;
        }
    }

    private int checkPtrPos(int ptrBlockStartPos) {
        DebugLog.log(3, true, TAG, "check_ND_PtrPos");
        // Block pointers 0 and 1 pass.
        if (ptrBlockStartPos <= 1 && ptrBlockStartPos >= 0) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFBlockStartPos range = SDConsts.RFTamBlockPtr.PTR_0WORD ~ SDConsts.RFTamBlockPtr.PTR_4WORD");
            return -3;
        }
    }

    private int checkPtrLen(int ptrBlockLen) {
        DebugLog.log(3, true, TAG, "check_ND_PtrLen");
        // Block lengths 0 and 1 pass.
        if (ptrBlockLen <= 1 && ptrBlockLen >= 0) {
            return 0;
        } else {
            DebugLog.log(0, true, TAG, "RFNDMemLen range = SDConsts.RFTamBlockLen.BLOCK_4WORD ~ SDConsts.RFTamBlockLen.BLOCK_8WORD");
            return -3;
        }
    }

    /**
     * Names the module from the value at 0x4d on device type 1 when it is one of two known
     * readings; other readings and device type 2 give "Not Supported API", unknown types "Error".
     * The package update uses the name to set its hardware revision.
     */
    public String getModuleName() {
        DebugLog.log(3, true, TAG, "getModuleName");
        int durationValue;
        if (!checkCondition()) {
            return Integer.toString(-7);
        }
        if (isCommandBlocked()) {
            return Integer.toString(-4);
        }
        if (isCommandProcessing()) {
            return Integer.toString(-4);
        }

        if (!isBTConnected()) {
            return Integer.toString(-5);
        }
        switch (protocol.getDeviceType()) {
            case 1:
                durationValue = protocol.getValue(0x4d);
                switch (durationValue) {
                    case 4326160:
                        return "BURM900";
                    case 5374732:
                        return "IDRO900";
                    default:
                        break;
                }
                break;

            case 2:
                break;

            default:
                return "Error";
        }

        return "Not Supported API";
    }

    /**
     * The callback is stored on the current protocol, so it is lost when SD_Close drops the
     * protocol and must be registered again after the next SD_Open. Null gives -3; no protocol
     * gives -1.
     */
    public int registerTriggerAction(ITriggerAction callback) {

        if (callback == null) {
            return -3;

        } else if (protocol != null) {
            protocol.setTriggerAction(callback);
            return 0;
        }

        return -1;
    }

    public void unregisterTriggerAction() {

        // Without a protocol there is nothing to clear, and only a log line is written.
        if (protocol != null) {
            protocol.clearTriggerAction();
        } else {
            DebugLog.log(3, true, TAG, "unregisterTriggerAction::mBt is null!");
        }

    }
}
