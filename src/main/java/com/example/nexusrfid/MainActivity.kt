/*
 * Starts the app by enabling edge-to-edge drawing and handing the whole screen to the NexusRfidApp
 * composable.
 */
package com.example.nexusrfid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.example.nexusrfid.ui.app.NexusRfidApp

// Compose App Entry
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent so the first frame already draws behind the system bars.
        enableEdgeToEdge()
        setContent {
            NexusRfidApp()
        }
    }
}
