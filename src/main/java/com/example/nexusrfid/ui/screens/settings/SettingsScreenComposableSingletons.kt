/*
 * Holds reusable composable lambdas for the settings screen: two close icons that differ only in
 * tint, and a preview that feeds SettingsScreenPreviewContent with mock data. As vals of an
 * object, each lambda is built once and the same instance is shared by every caller. The preview
 * passes its arguments by position, so their order must match that function's parameter list.
 */
package com.example.nexusrfid.ui.screens.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.nexusrfid.data.mock.MockDataSource
import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.ui.theme.AppColors

object SettingsScreenComposableSingletons {
    /**
     * Close icon tinted with the secondary text colour; "Fechar" is the label accessibility
     * services announce.
     */
    internal val closeIconSecondary: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "Fechar",
            modifier = Modifier.size(18.dp),
            tint = AppColors.textSecondary,
        )
    }

    /**
     * Same glyph, label and 18dp size as closeIconSecondary but with the primary text tint; edits
     * to one do not carry over to the other.
     */
    internal val closeIconPrimary: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = "Fechar",
            modifier = Modifier.size(18.dp),
            tint = AppColors.textPrimary,
        )
    }

    // Preview content with mock data and no-op callbacks; the trailing parameter is left at its default.
    internal val settingsPreview: @Composable () -> Unit = {
        SettingsScreenPreviewContent(
            {},
            CollectorModel.R6,
            RfidConnectionState.Connected,
            MockDataSource.settingsPreviewState.statusMessage,
            MockDataSource.settingsPreviewState.connectedDevice,
            MockDataSource.settingsPreviewState.soundEnabled,
            true,
            {},
            {},
            MockDataSource.settingsPreviewState.isSearchingDevices,
            MockDataSource.r6PreviewDevices,
            false,
            false,
            MockDataSource.settingsPreviewState.connectedDevice,
            null,
            null,
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}
