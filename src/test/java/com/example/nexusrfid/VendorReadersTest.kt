/*
 * Drives MainActivity end to end under Robolectric for each vendor reader. Each test first sets
 * JVM system properties that decide which device answers and which EPCs it reports. readThrough
 * then walks the settings tab to pick the model, find and connect the device and set power 20, and
 * starts and stops a read on the search tab, waiting for every EPC's text to appear. Every
 * property set through set is cleared after the test, so it cannot leak into later tests in the
 * same JVM.
 */
package com.example.nexusrfid

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.bluebird.sled.SledManager
import com.example.nexusrfid.rfid.c72.C72Compatibility
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowContextImpl

/** Each vendor reader, chosen in settings, connects to its stand-in device and its tags reach the search tab. */
@RunWith(RobolectricTestRunner::class)
class VendorReadersTest {
    /**
     * Order 0 makes the database rule the outer one, so its setup runs before the compose rule at
     * order 1 launches MainActivity.
     */
    @get:Rule(order = 0)
    val emptyDatabase = EmptyDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Names of every system property set through set. clearSettings walks it because System
     * properties are global to the JVM and outlive a single test.
     */
    private val settings = mutableListOf<String>()

    private fun set(property: String, value: String) {
        settings += property
        System.setProperty(property, value)
    }

    @After
    fun clearSettings() = settings.forEach { System.clearProperty(it) }

    /**
     * Uses a substring match, so text inside a longer label still counts. fetchSemanticsNodes
     * returns an empty list instead of failing when nothing matches, which is what lets waitFor
     * poll.
     */
    private fun hasNode(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * waitUntil throws after 10 000 ms without the text. So a missing device, state or EPC fails
     * the test at its own wait, not at a later click on a control that never appeared.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.runFor(100)
        hasNode(text)
    }

    /** Settings: model, device search, connect, power 20; then the search tab reads [epcs]. */
    private fun readThrough(modelLabel: String, deviceName: String, vararg epcs: String) {
        compose.signIn()
        compose.onNodeWithContentDescription("Ajustes").performClick()
        compose.onNodeWithText("Alterar modelo").performClick()
        compose.onNodeWithText(modelLabel).performScrollTo().performClick()
        compose.onNodeWithText("Buscar dispositivos").performClick()
        waitFor(deviceName)
        // The device name can also appear in text that cannot be clicked, so hasClickAction
        // narrows the match to the list entry. onNode fails if more than one node still matches.
        compose.onNode(hasText(deviceName, substring = true) and hasClickAction()).performClick()
        compose.onNodeWithText("Conectar").performClick()
        // Each wait keeps the next click from running before the previous asynchronous result is
        // on screen. Power is only changed once the connected label shows.
        waitFor("Conectado")
        compose.onNodeWithText("Alterar potência").performScrollTo().performClick()
        compose.onNodeWithText("20").performScrollTo().performClick()
        waitFor("Potência ajustada para 20")
        compose.onNodeWithContentDescription("Buscar").performClick()
        compose.onNodeWithText("Iniciar leitura").performClick()
        // The EPCs are awaited one after another, but their order on screen does not matter, since
        // each wait searches the whole tree.
        epcs.forEach { waitFor(it) }
        compose.onNodeWithText("Parar leitura").performClick()
    }

    @Test
    fun bluebird() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Registering this SledManager as the "sled" system service on the base context makes any
        // lookup by that name get this same instance, which the test later detaches.
        val sled = SledManager(app)
        // the handheld's platform serves the sled as a system service
        Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService("sled", sled)
        set(SledManager.EPCS_PROPERTY, "E2801160600002040000BB01,E2801160600002040000BB02")
        readThrough("Bluebird", "BLUEBIRD:LOCAL", "E2801160600002040000BB01", "E2801160600002040000BB02")
        // After detach, opening settings must show the disconnected state, so losing the sled has
        // to reach the UI.
        sled.detach()
        compose.onNodeWithContentDescription("Ajustes").performClick()
        waitFor("Desconectado")
    }

    @Test
    fun c72() {
        // The model makes the C72 path treat the device as a C72. The UART property picks the
        // second candidate path as the one that answers, and the tags are semicolon-separated
        // EPC,RSSI pairs.
        ShadowBuild.setModel("C72")
        set("nexusrfid.rscja.uart", C72Compatibility.candidateUhfUartPaths()[1])
        set("nexusrfid.rscja.tags", "E2000001AAAA0001,-52;E2000001AAAA0002,-61")
        readThrough("C72", "Chainway C72 UHF", "E2000001AAAA0001", "E2000001AAAA0002")
    }

    @Test
    fun urovo() {
        set("obrovik.epcs", "E2801160600002040000AA01,E2801160600002040000AA02")
        readThrough("Urovo", "Urovo", "E2801160600002040000AA01", "E2801160600002040000AA02")
    }
}
