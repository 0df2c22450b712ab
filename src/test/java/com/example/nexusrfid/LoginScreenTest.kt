/*
 * Checks the login form at launch, with no database rule. The title, both fields and the button
 * must be shown, and pressing Entrar with nothing typed shows the fill-in message at once.
 */
package com.example.nexusrfid

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startShowsLoginForm() {
        compose.onNodeWithText("Nexus RFID").assertIsDisplayed()
        compose.onNodeWithText("Usuário").assertIsDisplayed()
        compose.onNodeWithText("Senha").assertIsDisplayed()
        compose.onNodeWithText("Entrar").assertIsDisplayed()
    }

    @Test
    fun blankFieldsAreRejected() {
        // Nothing is typed, so both fields are blank.
        compose.onNodeWithText("Entrar").performClick()
        compose.onNodeWithText("Preencha usuário e senha.").assertIsDisplayed()
    }
}
