/*
 * Checks sign-in results and tab navigation without the database rule. An accepted operator
 * reaches the three tabs, and a wrong password keeps the login form with the service's message.
 * The tabs switch between the inventory list and the settings. submit types both fields and
 * presses Entrar.
 */
package com.example.nexusrfid

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInAndTabsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun submit(user: String, password: String) {
        compose.onNodeWithText("Usuário").performTextInput(user)
        compose.onNodeWithText("Senha").performTextInput(password)
        compose.onNodeWithText("Entrar").performClick()
    }

    @Test
    fun listedOperatorLandsOnTheTabs() {
        // Surrounding spaces and a capital letter still match the operator that signIn uses.
        submit(" Operador ", "nexus123")
        // Waits up to 5 s for the tab screen's title before the tab icons are checked.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Busca Global")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Buscar").assertIsDisplayed()
        compose.onNodeWithContentDescription("Inventários").assertIsDisplayed()
        compose.onNodeWithContentDescription("Ajustes").assertIsDisplayed()
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheServiceError() {
        submit("operador", "errada")
        // The error comes back asynchronously, so the test waits for it before checking that the
        // form stayed.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("Usuário ou senha inválidos.")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Entrar").assertIsDisplayed()
    }

    @Test
    fun tabsSwitchScreensAndInventoryListsRecordsWithTheirCounts() {
        compose.signIn()
        compose.onNodeWithText("Inventários").performClick()
        // an Inventory counts its expected tags, a Conference the tags read
        compose.onNodeWithText("Inventário geral").assertIsDisplayed()
        compose.onNodeWithText("4 tags").assertIsDisplayed()
        compose.onNodeWithText("Conferência de recebimento").assertIsDisplayed()
        compose.onNodeWithText("2 tags").assertIsDisplayed()
        // The settings tab hides the inventory list and shows the collector model setting.
        compose.onNodeWithContentDescription("Configurações").performClick()
        compose.onNodeWithText("Inventário geral").assertDoesNotExist()
        compose.onNodeWithText("Modelo do coletor").assertExists()
    }
}
