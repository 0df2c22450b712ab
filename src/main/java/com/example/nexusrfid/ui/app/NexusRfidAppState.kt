package com.example.nexusrfid.ui.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.example.nexusrfid.data.local.AppDatabase
import com.example.nexusrfid.data.local.dao.SearchDao

@Composable
fun rememberNexusRfidAppState(): NexusRfidAppState {
    val appContext = LocalContext.current.applicationContext
    val database = AppDatabase.getDatabase(appContext)

    // Keyed on the context and database, so the state survives recomposition and is rebuilt only
    // if either changes.
    return remember(appContext, database) {
        NexusRfidAppState(appContext, database.searchDao())
    }
}

/**
 * App-wide state: what the screens show and the calls they make.
 */
class NexusRfidAppState(
    private val appContext: Context,
    private val searchDao: SearchDao
) {
    var isDarkMode by mutableStateOf(false)
        private set

    fun toggleDarkMode() {
        isDarkMode = !isDarkMode
    }
}

/**
 * Releases what the state holds when the app leaves composition.
 */
fun nexusRfidAppOnDispose(appState: NexusRfidAppState) {
}
