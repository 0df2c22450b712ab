/*
 * Holds composable lambdas as singleton values, so each is created once and reused rather than
 * rebuilt on every recomposition. Three of them render GlobalSearchScreen from MockDataSource with
 * a no-op back handler, and they differ only in the optional arguments passed. The rest are small
 * text and icon slots, such as button labels and field placeholders.
 */
package com.example.nexusrfid.ui.screens.globalsearch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.example.nexusrfid.data.mock.MockDataSource
import com.example.nexusrfid.ui.theme.AppColors

internal object `ComposableSingletons$GlobalSearchScreenKt` {
    /**
     * Baseline variant that passes only the required arguments, so every optional parameter keeps
     * its default.
     */
    internal val `lambda$-253215870`: @Composable () -> Unit = { GlobalSearchScreen(products = MockDataSource.products, searchSummary = MockDataSource.searchSummary, targets = MockDataSource.searchTargets, types = MockDataSource.searchTypes, onBackClick = {  }) }

    /**
     * The only variant that starts in the "tag" search type and fills rfidTagPreview with preview
     * targets.
     */
    internal val `lambda$1238076209`: @Composable () -> Unit = { GlobalSearchScreen(products = MockDataSource.products, searchSummary = MockDataSource.searchSummary, targets = MockDataSource.searchTargets, types = MockDataSource.searchTypes, initialSearchType = "tag", onBackClick = {  }, rfidTagPreview = MockDataSource.rfidTagPreviewTargets) }

    /**
     * Same as the baseline except that flashEnabled is true.
     */
    internal val `lambda$1014988233`: @Composable () -> Unit = { GlobalSearchScreen(products = MockDataSource.products, searchSummary = MockDataSource.searchSummary, targets = MockDataSource.searchTargets, types = MockDataSource.searchTypes, onBackClick = {  }, flashEnabled = true) }

    /**
     * The RowScope receiver lets this be passed as a Row-based slot. The Close icon below reuses
     * the same text as its content description.
     */
    internal val `lambda$1233641674`: @Composable RowScope.() -> Unit = { Text(text = "Fechar", color = AppColors.textSecondary) }

    internal val `lambda$-100976173`: @Composable () -> Unit = { Icon(imageVector = Icons.Outlined.Close, contentDescription = "Fechar", tint = AppColors.textSecondary) }

    /**
     * These placeholder texts take bodyMedium from the current MaterialTheme, so they follow the
     * theme's typography.
     */
    internal val `lambda$1805341772`: @Composable () -> Unit = { Text(text = "000.00.00000", style = androidx.compose.material3.MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary) }

    internal val `lambda$-1906105291`: @Composable () -> Unit = { Text(text = "Cor (max 5)", style = androidx.compose.material3.MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary) }

    internal val `lambda$-334870508`: @Composable () -> Unit = { Text(text = "Tamanho (max 5)", style = androidx.compose.material3.MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary) }

    internal val `lambda$-1230452444`: @Composable RowScope.() -> Unit = { Text(text = "Cancelar", color = AppColors.textSecondary) }

    /**
     * Unlike the Cancelar label, this sets no color, so it falls back to the default Text color.
     */
    internal val `lambda$-1293837039`: @Composable RowScope.() -> Unit = { Text(text = "Salvar") }
}
