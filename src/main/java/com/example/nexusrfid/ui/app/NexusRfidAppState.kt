package com.example.nexusrfid.ui.app

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import com.example.nexusrfid.data.local.AppDatabase
import com.example.nexusrfid.data.inventory.InventoryRecord
import com.example.nexusrfid.data.local.dao.SearchDao
import com.example.nexusrfid.data.mock.MockDataSource
import com.example.nexusrfid.data.supabase.SupabaseAuthService
import com.example.nexusrfid.data.supabase.SupabaseSession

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

    /** The signed-in operator's session; null keeps the app on the login form. */
    var session by mutableStateOf<SupabaseSession?>(null)
        private set

    var currentRoute by mutableStateOf(Routes.GlobalSearch)
        private set

    val inventories: List<InventoryRecord> = MockDataSource.inventories

    /**
     * Asks the sign-in service; returns null once signed in, otherwise the text the form shows.
     */
    fun signIn(username: String, password: String): String? {
        return SupabaseAuthService.signIn(username, password).fold(
            onSuccess = {
                session = it
                null
            },
            onFailure = { it.message ?: "Não foi possível entrar." }
        )
    }

    fun navigateTo(route: String) {
        currentRoute = route
    }

    fun toggleDarkMode() {
        isDarkMode = !isDarkMode
    }
}

/**
 * Releases what the state holds when the app leaves composition.
 */
fun nexusRfidAppOnDispose(appState: NexusRfidAppState) {
}

object Routes {
    const val GlobalSearch = "global_search"
    const val Inventory = "inventory"
    const val Settings = "settings"
}
