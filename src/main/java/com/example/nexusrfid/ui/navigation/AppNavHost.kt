package com.example.nexusrfid.ui.navigation

import androidx.compose.runtime.Composable
import com.example.nexusrfid.ui.app.NexusRfidAppState
import com.example.nexusrfid.ui.screens.login.LoginScreen

@Composable
fun AppNavHost(appState: NexusRfidAppState) {
    LoginScreen(onLoginRequest = { _, _ -> null })
}
