/*
 * Selects the MC339U model in settings, lists and connects its serial reader, and checks power,
 * pre-filters, barcode input and link loss. Tag and barcode data come from the zebra.rfid.tags and
 * zebra.scanner.barcode system properties. These must be set before connectMc339u and are cleared
 * after each test. builtInReader reaches the connected reader through Readers on the serial
 * service transport, and single() fails unless exactly one reader is listed.
 */
package com.example.nexusrfid

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zebra.rfid.api3.ENUM_TRANSPORT
import com.zebra.rfid.api3.RFIDReader
import com.zebra.rfid.api3.Readers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The MC339U model drives ZebraInternalReader on the stand-ins of the two SDKs (stubs/com/zebra).
@RunWith(RobolectricTestRunner::class)
class Mc339uReaderTest {
    @get:Rule(order = 0)
    val emptyDatabase = EmptyDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun clearSettings() {
        // Cleared so that a later test in the same JVM does not see them.
        System.clearProperty("zebra.rfid.tags")
        System.clearProperty("zebra.scanner.barcode")
    }

    private fun hasNode(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** The stand-in handheld's built-in reader, as the app's reader reaches it. */
    private fun builtInReader(): RFIDReader =
        Readers(ApplicationProvider.getApplicationContext(), ENUM_TRANSPORT.SERVICE_SERIAL).GetAvailableRFIDReaderList().single().rfidReader

    private fun connectMc339u() {
        compose.signIn()
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.onNodeWithText("Alterar modelo").performClick()
        // The model list may need scrolling to reach this entry.
        compose.onNodeWithText("MC339U").performScrollTo().performClick()
        compose.onNodeWithText("Buscar dispositivos").performClick()
        // Waits up to 5 s for discovery to list the serial reader before choosing it.
        compose.waitUntil(5_000) { hasNode("SERIAL:RFID0") }
        compose.onNodeWithText("MC3330xR").performClick()
        compose.onNodeWithText("Conectar").performClick()
        compose.waitUntil(5_000) { hasNode("Conectado") }
    }

    @Test
    fun searchingListsTheMc33ReaderAndConnectingShowsConnected() {
        connectMc339u()
        compose.onNodeWithText("MC3330xR · SERIAL:RFID0").assertExists()
    }

    @Test
    fun powerTwentyMapsToItsPowerIndex() {
        connectMc339u()
        compose.onNodeWithText("Alterar potência").performScrollTo().performClick()
        compose.onNodeWithText("20").performScrollTo().performClick()
        // The confirmation text marks when the new power has been applied, before the reader's
        // antenna config is read.
        compose.waitUntil(5_000) { hasNode("Potência ajustada para 20") }
        // 201 power levels: (20 - 1) / 29 of index 200 is 131.
        assertEquals(131, builtInReader().Config.Antennas.getAntennaRfConfig(1).transmitPowerIndex)
    }

    @Test
    fun twoTargetsSetThePreFiltersAndTheirTagsReachTheSearchTabWithPeakRssi() {
        // Comma-separated EPC:RSSI pairs; only the first two become targets.
        System.setProperty("zebra.rfid.tags", "30AB00000001:-41,30CD00000002:-63,E20000000003:-38")
        connectMc339u()
        compose.onNodeWithContentDescription("Buscar").performClick()
        compose.onNodeWithText("EPC").performClick()
        listOf("30AB00000001", "30CD00000002").forEach {
            compose.onNode(hasSetTextAction()).performTextInput(it)
            compose.onNodeWithText("Adicionar").performClick()
        }
        compose.onNodeWithText("Iniciar leitura").performClick()
        // Each check advances app time by 200 ms, so the wait ends once both tags show their RSSI
        // in brackets.
        compose.waitUntil(5_000) {
            compose.runFor(200)
            hasNode("[-41]") && hasNode("[-63]")
        }
        // Two reads are listed, one per target tag.
        compose.onNodeWithText("LEITURAS (2)").assertExists()
        // the third tag matches no pre-filter, so the reader never reports it
        assertFalse(hasNode("E20000000003"))
        compose.onNodeWithText("Parar leitura").performClick()
    }

    @Test
    fun aBarcodeTriggeredOnTheScannerFillsTheSearchInput() {
        // The barcode the scanner returns when triggered.
        System.setProperty("zebra.scanner.barcode", "7891234567895")
        connectMc339u()
        compose.onNodeWithContentDescription("Buscar").performClick()
        compose.onNodeWithText("EAN-13").performClick()
        compose.onNodeWithText("Ler código de barras").performClick()
        // The scanned code lands in the search input.
        compose.waitUntil(5_000) { hasNode("7891234567895") }
    }

    @Test
    fun aLostLinkShowsTheReaderDisconnected() {
        connectMc339u()
        // Raises the reader's link-lost event, which the app must show as disconnected.
        builtInReader().linkLost()
        compose.waitUntil(5_000) { hasNode("Leitor desconectado") }
    }
}
