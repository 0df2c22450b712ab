/*
 * Installs a process-wide crash hook at startup. The hook logs the crash, records it in the
 * private "nexus_health" preferences, and then passes the exception on to whichever handler was
 * set before.
 */
package com.example.nexusrfid

import android.app.Application
import android.util.Log
import androidx.core.content.edit

class NexusRfidApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        setupCrashHandler()
    }

    private fun setupCrashHandler() {
        // Captured before being replaced so the new handler can chain to it; it may be null.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("NexusCrashHandler", "CRASH DETECTADO na thread ${thread.name}: ${throwable.message}")
            throwable.printStackTrace()
            
            // Marca nas Preferences que houve um crash e o motivo
            getSharedPreferences("nexus_health", MODE_PRIVATE).edit(commit = true) {
                // The edit above uses a synchronous commit because the process will likely end
                // once the exception reaches the default handler.
                putBoolean("last_run_crashed", true)
                // A null localizedMessage is passed through, which clears any earlier stored
                // reason.
                putString("last_crash_reason", throwable.localizedMessage)
            }

            // Repassa a exceção ao handler padrão, se houver
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }
}
