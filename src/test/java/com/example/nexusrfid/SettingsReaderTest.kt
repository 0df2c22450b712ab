/*
 * Covers choosing a reader model in settings and a Bluetooth reader delivering a tag. bondAnIh21
 * runs after the rules have launched the activity but before any test step. It grants
 * BLUETOOTH_CONNECT and bonds two devices, only one of them named. connectIh21 picks the model,
 * searches, selects the named device and waits for Conectado. The second test then talks to that
 * device through the shadow socket's streams.
 */
package com.example.nexusrfid

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice

@RunWith(RobolectricTestRunner::class)
class SettingsReaderTest {
    @get:Rule(order = 0)
    val emptyDatabase = EmptyDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private lateinit var ih21: BluetoothDevice

    @Before
    fun bondAnIh21() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        ih21 = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(ih21).setName("IH21 Leitor")
        // The second device has no name, so it must not be listed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(ih21, ShadowBluetoothDevice.newInstance("00:11:22:33:44:66")))
    }

    private fun hasNode(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private fun chooseModel(label: String) {
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.onNodeWithText("Alterar modelo").performClick()
        compose.onNodeWithText(label).performScrollTo().performClick()
    }

    private fun connectIh21() {
        chooseModel("Honeywell IH21")
        compose.onNodeWithText("Buscar dispositivos").performClick()
        compose.onNodeWithText("IH21 Leitor").performClick()
        compose.onNodeWithText("Conectar").performClick()
        compose.waitUntil(5_000) { hasNode("Conectado") }
    }

    @Test
    fun choosingAModelDiscoversItsBondedReaderAndConnects() {
        compose.signIn()
        connectIh21()
        compose.onNodeWithText("IH21 Leitor · 00:11:22:33:44:55").assertExists()
        // only bonded devices named like the model are listed
        assertFalse(hasNode("00:11:22:33:44:66"))
        chooseModel("Simulador")
        compose.onNodeWithText("Buscar dispositivos").performClick()
        // Simulator discovery takes app time, so a second passes before its entry is checked.
        compose.runFor(1_000)
        compose.onNodeWithText("SIMULADOR RFID").assertExists()
    }

    @Test
    fun aBluetoothLineReachesTheSearchTab() {
        compose.signIn()
        connectIh21()
        // Uses the same UUID the app connects with; the test reads the app's writes from the sink
        // and feeds replies into the feeder.
        val socket = shadowOf(ih21.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
        compose.onNodeWithContentDescription("Buscar").performClick()
        compose.onNodeWithText("Iniciar leitura").performClick()
        val sent = ByteArray(5)
        // Starting a reading writes the five bytes .iv followed by CR LF.
        socket.outputStreamSink.read(sent)
        assertEquals(".iv\r\n", String(sent))
        // One battery line and one tag line; only the tag becomes a read, hence LEITURAS (1).
        socket.inputStreamFeeder.write("BATTERY 80%\r\nEPC:E2000017221101441890ABCD RSSI:-55\r\n".toByteArray())
        socket.inputStreamFeeder.flush()
        // Each check advances app time by 300 ms so that the fed lines get processed.
        compose.waitUntil(5_000) {
            compose.runFor(300)
            hasNode("E2000017221101441890ABCD")
        }
        compose.onNodeWithText("LEITURAS (1)").assertExists()
    }
}
