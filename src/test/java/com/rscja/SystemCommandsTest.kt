/*
 * Checks that the managers turn each call into a broadcast whose command extra is the call written
 * as text, with quoted and escaped arguments. It also checks that DeviceManage reads the serial
 * number and both MAC addresses from Robolectric's shadowed Build, Bluetooth and Wi-Fi services.
 * sentCommands returns every matching broadcast the application sent, in order, so a call that
 * sends nothing shows up by its absence.
 */
package com.rscja

import android.bluetooth.BluetoothManager
import android.net.wifi.WifiManager
import com.rscja.system.ApkInfo
import com.rscja.system.DeviceManage
import com.rscja.system.KeyMappingManage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowWifiInfo

/**
 * The system managers as a caller outside their package gets them. Each manager is a process-wide
 * instance bound to the first Context, so each is used by one test.
 */
@RunWith(RobolectricTestRunner::class)
class SystemCommandsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only broadcasts with this action count; the call text is in the command extra.
     */
    private fun sentCommands() = shadowOf(app).broadcastIntents
        .filter { it.action == "nexusrfid.rscja.CDM_COMMAND" }
        .map { it.getStringExtra("command") }

    @Test
    fun deviceManageCallsReachTheAgentAsCommandTextsAndItReadsTheDeviceIdentity() {
        val manage = DeviceManage.getInstance(app)
        manage.setVolume(1, 7)
        manage.setModel("C72 'pro'")
        manage.disableWifi(true)
        assertThrows(IllegalArgumentException::class.java) { manage.setVolume(1, 8) }
        // Neither setVolume(1, 8), which throws, nor setVolume(4, 100) appears in the list below,
        // so both send nothing.
        manage.setVolume(4, 100)

        // Single quotes inside an argument are escaped with a backslash within the quoted text.
        assertEquals(listOf("setVolume(1,7)", "setModel('C72 \\'pro\\'')", "disableWifi(true)"), sentCommands())

        ShadowBuild.setSerial("C72A0042")
        // The adapter address and Wi-Fi connection info are set on the shadows before deviceInfo
        // reads them.
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setAddress("00:11:22:33:44:55")
        val wifi = ShadowWifiInfo.newInstance().also { shadowOf(it).setMacAddress("66:77:88:99:AA:BB") }
        shadowOf(app.getSystemService(WifiManager::class.java)!!).setConnectionInfo(wifi)
        val info = manage.deviceInfo
        assertEquals(listOf("C72A0042", "00:11:22:33:44:55", "66:77:88:99:AA:BB"), listOf(info.sn, info.bluetoothMac, info.wifiMac))
    }

    @Test
    fun keyMappingCallsReachTheAgentAsCommandTexts() {
        val manage = KeyMappingManage.getInstance(app)
        val apk = ApkInfo().apply {
            packageName = "com.example.scan"
            // The null value is sent as the text 'null', and each extra gets an index i counted
            // from 0 in list order.
            extras = listOf(ApkInfo.Extras("mode", "fast", 1), ApkInfo.Extras("beep", null, 2))
        }
        manage.startActivity("F1", apk)
        manage.sendKeyCode("F2", "KEYCODE_ENTER")
        // A null key name throws and sends nothing, so only two commands are expected.
        assertThrows(IllegalArgumentException::class.java) { manage.startActivity(null, apk) }

        assertEquals(
            listOf(
                "kmStartActivity('F1',{package:'com.example.scan',extras:[{i:0,key:'mode',value:'fast',type:1},{i:1,key:'beep',value:'null',type:2}]})",
                "kmSendKeyCode('F2','KEYCODE_ENTER')"
            ),
            sentCommands()
        )
    }
}
