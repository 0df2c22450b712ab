/*
 * Drives the search tab end to end. Targets are added by picking a product or typing a code, and
 * reading runs on the simulator until a target is found. The tests then check counts, target
 * order, persistence across recreate and the found tone. EmptyDatabase runs before the compose
 * rule launches the activity, so every test starts with empty Room tables. Tests that recreate the
 * activity sign in again and wait for the restored targets.
 */
package com.example.nexusrfid

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class GlobalSearchTest {
    @get:Rule(order = 0)
    val emptyDatabase = EmptyDatabase()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The EPC that the picked shirt variant shows as a target.
     */
    private val shirtEpc = "E28011700000020F5A3B1C01"
    private val jacketEpc = "E28011700000020F5A3B1C05"
    /**
     * shirtEpc without its last character, so it is a prefix of both shirtEpc and jacketEpc.
     */
    private val reducedCode = "E28011700000020F5A3B1C0"
    private val ean = "7891234567895"

    /**
     * Filters by reference 10120, picks the Azul M variant and confirms the choice.
     */
    private fun pickShirtInDialog() {
        compose.onNodeWithText("Buscar produto").performClick()
        compose.onNodeWithText("Referência").performTextInput("10120")
        compose.onNodeWithText("101.20.30451 - Azul - M").performClick()
        compose.onNodeWithText("Selecionar").performClick()
    }

    private fun addTarget(type: String, code: String) {
        compose.onNodeWithText(type).performClick()
        // onNode fails unless exactly one node accepts text, so this relies on the code input
        // being the only one.
        compose.onNode(hasSetTextAction()).performTextInput(code)
        compose.onNodeWithText("Adicionar").performClick()
    }

    /** The target codes in the order the list shows them. */
    private fun shownTargets(vararg codes: String): List<String> =
        compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { text -> text.text } }
            .filter { it in codes }.distinct()

    private fun hasNode(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Returns the first text of the single node whose texts include label. The tests compare it
     * with counts, so that entry is the value; !! fails if the node has no text.
     */
    private fun summaryValue(label: String): String =
        compose.onNode(hasText(label)).fetchSemanticsNode().config.getOrNull(SemanticsProperties.Text)!!.first().text

    /** Reads on the simulator until the target is found; it walks one random catalogue tag at a time past the reader. */
    private fun readUntilFound() {
        compose.onNodeWithText("Iniciar leitura").performClick()
        var waited = 0L
        // The cap is in app time: at most 3,000 rounds of runFor(200).
        while (!hasNode("TAG ENCONTRADA") && waited < 600_000) {
            compose.runFor(200)
            waited += 200
        }
        assertTrue("the target tag was never found", hasNode("TAG ENCONTRADA"))
    }

    @Test
    fun pickedProductBecomesATargetThatCanBeRemoved() {
        compose.signIn()
        pickShirtInDialog()
        compose.onNodeWithText(shirtEpc).assertExists()
        compose.onNodeWithText("0% Aguardando").assertExists()
        // Scrolled first because the row's remove button may be off screen.
        compose.onNodeWithContentDescription("Remover").performScrollTo().performClick()
        compose.onNodeWithText(shirtEpc).assertDoesNotExist()
    }

    @Test
    fun aPickedProductThatTheFiltersHideIsNoLongerSelected() {
        compose.signIn()
        compose.onNodeWithText("Buscar produto").performClick()
        compose.onNodeWithText("Referência").performTextInput("10120")
        compose.onNodeWithText("101.20.30451 - Azul - M").performClick()
        compose.onNodeWithText("Selecionar").assertIsEnabled()
        // A colour filter that excludes Azul hides the picked variant and must also clear the
        // selection.
        compose.onNodeWithText("Cor").performTextInput("Branco")
        compose.onNodeWithText("101.20.30451 - Azul - M").assertDoesNotExist()
        compose.onNodeWithText("Selecionar").assertIsNotEnabled()
    }

    @Test
    fun readingOnTheSimulatorFindsTheTargetWhileAnUnreadEpcKeepsWaiting() {
        compose.signIn()
        pickShirtInDialog()
        compose.onNodeWithText("EPC").performClick()
        // An EPC the simulator never reads: it stays at 0% while the shirt is found, leaving
        // Encontradas at 1.
        compose.onNode(hasSetTextAction()).performTextInput("E200FFFF0000000000000001")
        compose.onNodeWithText("Adicionar").performClick()
        readUntilFound()
        assertTrue(hasNode("0% Aguardando"))
        assertEquals("1", summaryValue("Encontradas"))
        compose.onNodeWithText("Parar leitura").performClick()
    }

    @Test
    fun searchComesBackFromRoomAfterARelaunch() {
        compose.signIn()
        pickShirtInDialog()
        readUntilFound()
        compose.onNodeWithText("Parar leitura").performClick()
        // Gives the stopped reading time to settle before Lidas is taken.
        compose.runFor(500)
        val readCount = summaryValue("Lidas")
        // Recreating drops in-memory state and returns to login, so targets and counts must come
        // back from Room.
        compose.activityRule.scenario.recreate()
        compose.signIn()
        compose.waitUntil(5_000) { hasNode(shirtEpc) }
        assertEquals(readCount, summaryValue("Lidas"))
        assertEquals("1", summaryValue("Encontradas"))
    }

    @Test
    fun aReadGoesToTheExactEpcBeforeAReducedCodeListedEarlier() {
        compose.signIn()
        // reducedCode is added first and is a prefix of jacketEpc, so a jacket read matches both
        // targets.
        addTarget("Reduzido", reducedCode)
        addTarget("EPC", jacketEpc)
        // only the EPC target can show an exact find; the reduced code takes the other catalogue tags
        readUntilFound()
        compose.onNodeWithText("Parar leitura").performClick()
    }

    @Test
    fun targetsComeBackInTheOrderTheyWereAdded() {
        compose.signIn()
        pickShirtInDialog()
        addTarget("EPC", jacketEpc)
        addTarget("EAN-13", ean)
        addTarget("Reduzido", reducedCode)
        readUntilFound()
        compose.onNodeWithText("Parar leitura").performClick()
        compose.runFor(500)
        compose.activityRule.scenario.recreate()
        compose.signIn()
        compose.waitUntil(5_000) { hasNode(shirtEpc) }
        val codes = arrayOf(shirtEpc, jacketEpc, ean, reducedCode)
        // shownTargets keeps on-screen order and drops repeats, so this checks that the add order
        // survived the relaunch.
        assertEquals(codes.toList(), shownTargets(*codes))
        // without the product target only the typed EPC can be found exactly
        compose.onAllNodesWithContentDescription("Remover")[0].performScrollTo().performClick()
        readUntilFound()
        compose.onNodeWithText("Parar leitura").performClick()
    }

    @Test
    fun aFoundTargetPlaysOneTone() {
        compose.signIn()
        pickShirtInDialog()
        readUntilFound()
        compose.onNodeWithText("Parar leitura").performClick()
        // Exactly one tone for the one found target, even though reading went on until Parar
        // leitura.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
    }

    @Test
    fun withTheSoundOffAFoundTargetPlaysNoTone() {
        compose.signIn()
        compose.onNodeWithContentDescription("Ajustes").performClick()
        // the first switch of Ajustes is "Som ao encontrar"
        compose.onNodeWithText("Som ao encontrar").assertExists()
        // Clicking turns the sound off; it starts on, as aFoundTargetPlaysOneTone shows.
        compose.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        // Returns to the search tab before picking the target.
        compose.onNodeWithContentDescription("Buscar").performClick()
        pickShirtInDialog()
        readUntilFound()
        compose.onNodeWithText("Parar leitura").performClick()
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())
    }
}
