/*
 * Test helpers shared by the Compose tests. One signs in and waits up to 5 s for the tab screen.
 * One drives the clock by alternating paused-looper time with short real waits. A rule empties
 * Room before each test.
 */
package com.example.nexusrfid

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.nexusrfid.data.local.AppDatabase
import java.util.concurrent.TimeUnit
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** Signs the listed operator in through the login form and waits for the tabs. */
fun AndroidComposeTestRule<*, out ComponentActivity>.signIn() {
    onNodeWithText("Usuário").performTextInput("operador")
    onNodeWithText("Senha").performTextInput("nexus123")
    onNodeWithText("Entrar").performClick()
    waitUntil(5_000) { onAllNodes(hasText("Busca Global")).fetchSemanticsNodes().isNotEmpty() }
}

/** Lets the app's clock run: reader loops and polling advance by [millis]. */
fun AndroidComposeTestRule<*, out ComponentActivity>.runFor(millis: Long, step: Long = 100) {
    var left = millis
    while (left > 0) {
        // The 5 ms real sleep lets background threads react before Compose is waited on. Time
        // advances in whole steps, so runFor(250) runs three steps, 300 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
        waitForIdle()
        left -= step
    }
}

/** The Room database outlives a test inside Robolectric's sandbox: each test starts from an empty one. */
class EmptyDatabase : ExternalResource() {
    override fun before() {
        val database = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
        // Runs on a new thread that is joined, since Room rejects clearAllTables on the main
        // thread.
        Thread { database.clearAllTables() }.apply { start() }.join()
    }
}
