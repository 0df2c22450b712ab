/*
 * Renders the collector settings screen in two layers. SettingsScreen keeps only the open flags of
 * the model and power pickers. It reads every other value from NexusRfidAppState and passes them
 * to SettingsScreenPreviewContent, together with lambdas that write back to the app state. The
 * content composable holds no state: it draws four cards and two action buttons from its arguments
 * and reports every tap through a callback, so it can be drawn with fixed values. Picking a model
 * or a power closes that picker before the choice reaches the app state. Private helpers draw each
 * card's frame and each toggle row, and map each connection state to a label and colour.
 */
package com.example.nexusrfid.ui.screens.settings

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.rfid.RfidConnectionState
import com.example.nexusrfid.rfid.RfidDevice
import com.example.nexusrfid.ui.app.NexusRfidAppState
import com.example.nexusrfid.ui.components.ActionButtonOutline
import com.example.nexusrfid.ui.components.ActionButtonPrimary
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing

/**
 * The settings tab with the app state's values; the pickers' open state lives here.
 */
@Composable
fun SettingsScreen(appState: NexusRfidAppState, onBackClick: () -> Unit) {
    // Kept in remember rather than in the app state, so the flag survives recomposition but starts
    // closed again whenever the screen leaves and re-enters composition.
    var modelPickerOpen by remember { mutableStateOf(false) }
    var powerPickerOpen by remember { mutableStateOf(false) }
    // Arguments go by position and must follow the content's parameter order. Many neighbours
    // share a type, such as soundEnabled and flashEnabled or the many () -> Unit actions, so a
    // swap still compiles but wires the wrong value or action.
    SettingsScreenPreviewContent(
        onBackClick,
        appState.collectorModel,
        appState.connectionState,
        appState.statusMessage,
        appState.connectedDevice,
        appState.soundEnabled,
        appState.flashEnabled,
        { appState.soundEnabled = it },
        { appState.flashEnabled = it },
        appState.isSearchingDevices,
        appState.devices,
        modelPickerOpen,
        powerPickerOpen,
        appState.selectedDevice,
        appState.readerPower,
        appState.recognitionOk,
        { modelPickerOpen = it },
        {
            // Closing in the same click means the picker closes on any pick, even the model
            // already shown, whatever selectModel then does.
            modelPickerOpen = false
            appState.selectModel(it)
        },
        appState::searchDevices,
        appState::stopDeviceSearch,
        appState::selectDevice,
        appState::connectSelectedDevice,
        appState::disconnectReader,
        { powerPickerOpen = it },
        {
            // Same order as the model pick: the power row closes first, so choosing the
            // highlighted value again also closes it.
            powerPickerOpen = false
            appState.applyPower(it)
        },
        appState::checkRecognition,
        appState::signOut,
        appState::clearSearch,
    )
}

/**
 * Stateless settings content: collector model, connection and device search, reader power, sound and
 * flash, and the session actions.
 */
@Composable
fun SettingsScreenPreviewContent(
    onBackClick: () -> Unit,
    collectorModel: CollectorModel,
    connectionState: RfidConnectionState,
    statusMessage: String,
    connectedDevice: RfidDevice?,
    soundEnabled: Boolean,
    flashEnabled: Boolean,
    onSoundEnabledChange: (Boolean) -> Unit,
    onFlashEnabledChange: (Boolean) -> Unit,
    isSearchingDevices: Boolean,
    devices: List<RfidDevice>,
    modelPickerOpen: Boolean,
    powerPickerOpen: Boolean,
    selectedDevice: RfidDevice?,
    readerPower: Int?,
    recognitionOk: Boolean?,
    onModelPickerOpenChange: (Boolean) -> Unit,
    onModelSelected: (CollectorModel) -> Unit,
    onSearchDevices: () -> Unit,
    onStopDeviceSearch: () -> Unit,
    onDeviceSelected: (RfidDevice) -> Unit,
    onConnect: () -> Unit,
    onDisconnect: () -> Unit,
    onPowerPickerOpenChange: (Boolean) -> Unit,
    onPowerSelected: (Int) -> Unit,
    onCheckRecognition: () -> Unit,
    onSignOut: () -> Unit,
    onClearSearchData: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // fillMaxSize gives the scroll viewport the whole screen, and padding comes after
    // verticalScroll, so the inset scrolls with the content instead of staying fixed.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(AppSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.md)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "AJUSTES DO COLETOR",
                modifier = Modifier.weight(1f),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.labelLarge
            )
            IconButton(onClick = onBackClick, content = SettingsScreenComposableSingletons.closeIconSecondary)
        }

        SettingsCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Modelo do coletor", color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    Text(text = collectorModel.label, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
                }
                // The header control swaps with the flag: a close icon while the list is open, a
                // text button while it is closed. Both only flip the flag through
                // onModelPickerOpenChange.
                if (modelPickerOpen) {
                    IconButton(onClick = { onModelPickerOpenChange(false) }, content = SettingsScreenComposableSingletons.closeIconPrimary)
                } else {
                    TextButton(onClick = { onModelPickerOpenChange(true) }) { Text("Alterar modelo") }
                }
            }
            // Lists every CollectorModel entry in declaration order, with the current model in
            // primary blue. The whole row width is tappable because fillMaxWidth comes before
            // clickable.
            if (modelPickerOpen) {
                CollectorModel.entries.forEach { model ->
                    Text(
                        text = model.label,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onModelSelected(model) }
                            .padding(vertical = AppSpacing.sm),
                        color = if (model == collectorModel) AppColors.primaryActionBlue else AppColors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }

        SettingsCard {
            // Only Connected and Error get a colour of their own from connectionColor; every other
            // state uses the primary text colour.
            Text(text = connectionLabel(connectionState), color = connectionColor(connectionState), style = MaterialTheme.typography.titleMedium)
            // isNotBlank also hides a whitespace-only message, so no empty line is left in the
            // card.
            if (statusMessage.isNotBlank()) {
                Text(text = statusMessage, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            // Shown only while a device is connected, as name and address joined by a middle dot.
            connectedDevice?.let {
                Text(text = "${it.name} · ${it.address}", color = AppColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
            }
            // The text and the action come from the same flag, so the button always stops a
            // running search and starts one otherwise.
            ActionButtonPrimary(
                text = if (isSearchingDevices) "Parar busca" else "Buscar dispositivos",
                onClick = if (isSearchingDevices) onStopDeviceSearch else onSearchDevices
            )
            // Each found device gets a row. A tap only selects it, by equals against
            // selectedDevice; connecting takes a second tap on that row's button.
            devices.forEach { device ->
                val selected = device == selectedDevice
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onDeviceSelected(device) }
                        .padding(vertical = AppSpacing.xs),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = device.name,
                            color = if (selected) AppColors.primaryActionBlue else AppColors.textPrimary,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Text(text = device.address, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    }
                    // Needs both the selected row and an address different from the connected
                    // device's. With nothing connected, connectedDevice?.address is null and never
                    // equals the row's address, so the selected row offers the button. Once that
                    // device is connected, the button disappears.
                    if (selected && connectedDevice?.address != device.address) {
                        TextButton(onClick = onConnect) { Text("Conectar") }
                    }
                }
            }
            // Offered only in the Connected state, so no disconnect button appears while
            // Connecting or Scanning.
            if (connectionState == RfidConnectionState.Connected) {
                ActionButtonOutline(
                    text = "Desconectar",
                    contentColor = AppColors.dangerRed,
                    borderColor = AppColors.dangerRed,
                    onClick = onDisconnect
                )
            }
        }

        SettingsCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(text = "Potência do leitor", color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
                    // A null power shows the reader-default text; a power of 20 shows as "20 dBm".
                    Text(
                        text = readerPower?.let { "$it dBm" } ?: "Padrão do leitor",
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // Toggles with one button by sending the negated flag, unlike the model picker's
                // separate open and close controls.
                TextButton(onClick = { onPowerPickerOpenChange(!powerPickerOpen) }) {
                    Text(if (powerPickerOpen) "Fechar" else "Alterar potência")
                }
            }
            if (powerPickerOpen) {
                Row(horizontalArrangement = Arrangement.spacedBy(AppSpacing.xxs)) {
                    // One equal-width button per step. The step equal to readerPower is
                    // highlighted, so nothing is highlighted when the power is null or off the
                    // list, such as 12.
                    PowerSteps.forEach { power ->
                        TextButton(onClick = { onPowerSelected(power) }, modifier = Modifier.weight(1f)) {
                            Text(text = power.toString(), color = if (power == readerPower) AppColors.primaryActionBlue else AppColors.textPrimary)
                        }
                    }
                }
            }
            TextButton(onClick = onCheckRecognition) { Text("Verificar reconhecimento") }
            // Tri-state: null shows no line, true shows the green recognised text, and false shows
            // the red no-response text.
            recognitionOk?.let {
                Text(
                    text = if (it) "Leitor reconhecido" else "Leitor não respondeu",
                    color = if (it) AppColors.positiveGreen else AppColors.dangerRed,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // Both switches are controlled: they show the app state's flags and move only after the
        // lambdas in SettingsScreen write the new value back.
        SettingsCard {
            SwitchRow("Som ao encontrar", soundEnabled, onSoundEnabledChange)
            SwitchRow("Destacar tag encontrada", flashEnabled, onFlashEnabledChange)
        }

        // These two actions sit outside the cards and call straight through; this screen asks for
        // no confirmation first.
        ActionButtonOutline(
            text = "Limpar dados da busca",
            contentColor = AppColors.warningAmber,
            borderColor = AppColors.warningAmber,
            onClick = onClearSearchData
        )
        ActionButtonOutline(
            text = "Sair",
            contentColor = AppColors.dangerRed,
            borderColor = AppColors.dangerRed,
            onClick = onSignOut
        )
    }
}

/**
 * Shared frame for every section: full width, a 1 dp divider border, and an inner column that
 * spaces children by AppSpacing.sm, so callers add no spacing of their own.
 */
@Composable
private fun SettingsCard(content: @Composable () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.card,
        colors = CardDefaults.cardColors(containerColor = AppColors.cardSurface),
        border = BorderStroke(1.dp, AppColors.divider)
    ) {
        Column(modifier = Modifier.padding(AppSpacing.lg), verticalArrangement = Arrangement.spacedBy(AppSpacing.sm)) {
            content()
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(text = label, modifier = Modifier.weight(1f), color = AppColors.textPrimary, style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * Has no else branch, so the when must cover every RfidConnectionState, and a new state will not
 * compile until it has a label.
 */
private fun connectionLabel(state: RfidConnectionState): String = when (state) {
    RfidConnectionState.Idle -> "Desconectado"
    RfidConnectionState.Scanning -> "Buscando dispositivos"
    RfidConnectionState.Connecting -> "Conectando"
    RfidConnectionState.Connected -> "Conectado"
    // Idle and Disconnected share one label, so the card cannot tell them apart.
    RfidConnectionState.Disconnected -> "Desconectado"
    RfidConnectionState.Error -> "Erro de conexão"
}

/**
 * Unlike connectionLabel this has an else, so a new state silently gets the primary text colour.
 */
private fun connectionColor(state: RfidConnectionState) = when (state) {
    RfidConnectionState.Connected -> AppColors.positiveGreen
    RfidConnectionState.Error -> AppColors.dangerRed
    else -> AppColors.textPrimary
}

/**
 * The only powers the picker offers, in dBm like the label. A value outside this list can still
 * come from the app state; it is shown but not highlighted.
 */
private val PowerSteps = listOf(5, 10, 15, 20, 25, 30)
