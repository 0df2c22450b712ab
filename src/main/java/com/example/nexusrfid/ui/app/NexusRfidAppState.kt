package com.example.nexusrfid.ui.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.example.nexusrfid.data.local.AppDatabase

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
