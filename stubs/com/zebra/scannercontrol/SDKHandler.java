/*
 * Keeps modes, sessions and the event mask in memory and calls the delegate synchronously, with no
 * scanner hardware.
 */
package com.zebra.scannercontrol;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the scanner SDK class com.zebra.scannercontrol.SDKHandler (served by no registry):
 * the simulated handheld has one imager, listed while the USB CDC mode is on. A pull-trigger on a
 * scanner with an open session decodes the barcode named by the system property
 * "zebra.scanner.barcode" (nothing when it is unset) and hands it to the delegate when the
 * barcode event is subscribed.
 */
public class SDKHandler
{
    static final String BARCODE_PROPERTY = "zebra.scanner.barcode";
    static final int BARCODE_TYPE_UNKNOWN = 0;
    private static final DCSScannerInfo BUILT_IN = new DCSScannerInfo(1, "MC3330xR Imager");
    private static final Pattern SCANNER_ID = Pattern.compile("<scannerID>(\\d+)</scannerID>");

    private final Set<DCSSDKDefs.DCSSDK_MODE> modes = EnumSet.noneOf(DCSSDKDefs.DCSSDK_MODE.class);
    private final Set<Integer> sessions = new HashSet<>();
    private IDcsSdkApiDelegate delegate;
    private int eventMask;

    public SDKHandler(Context context)
    {
    }

    public void dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE mode)
    {
        modes.add(mode);
    }

    public void dcssdkSetDelegate(IDcsSdkApiDelegate delegate)
    {
        this.delegate = delegate;
    }

    public void dcssdkSubsribeForEvents(int mask)
    {
        eventMask |= mask;
    }

    public ArrayList<DCSScannerInfo> dcssdkGetAvailableScannersList()
    {
        ArrayList<DCSScannerInfo> scanners = new ArrayList<>();
        // Lists the fixed imager whenever USB CDC was set, unlike the real SDK, which lists the
        // scanners it actually finds.
        if (modes.contains(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_USB_CDC)) scanners.add(BUILT_IN);
        return scanners;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkEstablishCommunicationSession(int scannerId)
    {
        if (!dcssdkGetAvailableScannersList().contains(BUILT_IN) || scannerId != BUILT_IN.getScannerID())
        {
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
        sessions.add(scannerId);
        if (subscribed(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT))
        {
            delegate.dcssdkEventCommunicationSessionEstablished(BUILT_IN);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkTerminateCommunicationSession(int scannerId)
    {
        if (!sessions.remove(scannerId)) return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        if (subscribed(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION))
        {
            delegate.dcssdkEventCommunicationSessionTerminated(scannerId);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /**
     * The opcode is ignored, so any command here acts as a pull-trigger, unlike the real SDK.
     */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteCommandOpCodeInXMLForScanner(
        DCSSDKDefs.DCSSDK_COMMAND_OPCODE opcode, String inXml, StringBuilder outXml, int scannerId)
    {
        Matcher target = SCANNER_ID.matcher(inXml);
        if (!target.find() || Integer.parseInt(target.group(1)) != scannerId || !sessions.contains(scannerId))
        {
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
        String barcode = System.getProperty(BARCODE_PROPERTY, "");
        if (!barcode.isEmpty() && subscribed(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE))
        {
            delegate.dcssdkEventBarcode(barcode.getBytes(StandardCharsets.UTF_8), BARCODE_TYPE_UNKNOWN, scannerId);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    private boolean subscribed(DCSSDKDefs.DCSSDK_EVENT event)
    {
        return delegate != null && (eventMask & event.value) != 0;
    }
}
