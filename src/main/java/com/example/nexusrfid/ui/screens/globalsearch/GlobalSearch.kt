/*
 * Builds the global tag search screen and its two product dialogs. All search data comes from the
 * caller: targets, summary, reads, typed value and the reading flag. Every change goes back
 * through callbacks, and the screen keeps only the selected type and whether each dialog is open.
 * Every new target goes through onAddTarget with a kind, a value and an optional product name.
 * Product picks also report their input through onProductInput first. The summary card is
 * highlighted when flash is enabled and some target carries the found label.
 */
package com.example.nexusrfid.ui.screens.globalsearch

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.nexusrfid.data.mock.ProductListItem
import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.ui.app.ReadTagItemUi
import com.example.nexusrfid.ui.components.ActionButtonOutline
import com.example.nexusrfid.ui.components.ActionButtonPrimary
import com.example.nexusrfid.ui.components.ReferenceVisualTransformation
import com.example.nexusrfid.ui.components.SegmentedControl
import com.example.nexusrfid.ui.components.TagTargetItemUi
import com.example.nexusrfid.ui.components.TagTargetKind
import com.example.nexusrfid.ui.components.TagTargetList
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing

/**
 * Tag search: the operator picks a search type, adds targets (a typed value, or a product picked in the
 * search dialog or given by reference, colour and size), then reads; each target shows how close its
 * tags are.
 */
@Composable
fun GlobalSearchScreen(
    products: List<ProductListItem>,
    searchSummary: SearchSummaryUi,
    targets: List<TagTargetItemUi>,
    types: List<TagTargetKind>,
    onBackClick: () -> Unit,
    initialSearchType: String = TagTargetKind.Product.name.lowercase(),
    rfidTagPreview: List<ReadTagItemUi> = emptyList(),
    flashEnabled: Boolean = false,
    collectorModel: CollectorModel = CollectorModel.R6,
    searchValue: String = "",
    isReading: Boolean = false,
    onSearchTypeChange: (String) -> Unit = {},
    onSearchValueChange: (String) -> Unit = {},
    onAddTarget: (TagTargetKind, String, String?) -> Unit = { _, _, _ -> },
    onRemoveTarget: (String) -> Unit = {},
    onToggleReading: () -> Unit = {},
    onClearSearch: () -> Unit = {},
    onProductInput: (String) -> Unit = {},
    onBarcodeScan: (() -> Unit)? = null,
) {
    // Keyed on initialSearchType, so a new stored type resets the selection. The match is on the
    // lowercased name, so "ean13" selects Ean13. An unmatched key falls back to the first type,
    // and types must not be empty because first() throws on an empty list.
    var selectedType by remember(initialSearchType) {
        mutableStateOf(types.firstOrNull { it.name.lowercase() == initialSearchType } ?: types.first())
    }
    // Dialog visibility survives recomposition but is reset when the screen leaves composition.
    var showProductDialog by remember { mutableStateOf(false) }
    var showProductForm by remember { mutableStateOf(false) }
    // Found is detected by exact label text, so it depends on the proximity label being "TAG
    // ENCONTRADA" character for character.
    val found = targets.any { it.proximityLabel == "TAG ENCONTRADA" }

    // Everything below scrolls together as one column, padded on all sides and spaced evenly.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(AppSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.md)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "BUSCA GLOBAL",
                modifier = Modifier.weight(1f),
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.labelLarge
            )
            // Fechar runs onBackClick, which AppNavHost wires to stop reading and switch to
            // Inventory.
            TextButton(onClick = onBackClick) {
                Text(text = "Fechar", color = AppColors.textSecondary)
            }
        }

        // Selecting a type updates the local selection at once and reports the lowercased name,
        // such as "ean13". That is the form in which initialSearchType is matched on the next
        // composition.
        SegmentedControl(
            items = types,
            selectedItem = selectedType,
            onItemSelection = {
                selectedType = it
                onSearchTypeChange(it.name.lowercase())
            },
            itemLabel = { typeLabel(it) }
        )

        // Product targets come only from the two dialogs. The other kinds are typed into the
        // field, with an optional barcode button below it.
        if (selectedType == TagTargetKind.Product) {
            ActionButtonOutline(
                text = "Buscar produto",
                contentColor = AppColors.primaryActionBlue,
                borderColor = AppColors.primaryActionBlue,
                onClick = { showProductDialog = true }
            )
            ActionButtonOutline(
                text = "Informar referência",
                contentColor = AppColors.primaryActionBlue,
                borderColor = AppColors.primaryActionBlue,
                onClick = { showProductForm = true }
            )
        } else {
            // The field shows the caller's searchValue and reports each edit. Its label follows
            // the selected type, for example "EAN-13".
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(AppSpacing.sm)) {
                OutlinedTextField(
                    value = searchValue,
                    onValueChange = onSearchValueChange,
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    label = { Text(typeLabel(selectedType)) },
                    textStyle = MaterialTheme.typography.bodyMedium.copy(fontFamily = FontFamily.Monospace)
                )
                // Adds the typed value with no product name, then clears the field through
                // onSearchValueChange, because the caller owns the value.
                Button(
                    onClick = {
                        onAddTarget(selectedType, searchValue, null)
                        onSearchValueChange("")
                    },
                    shape = AppShapes.button
                ) {
                    Text("Adicionar")
                }
            }
            // The barcode button appears only when the caller supplies a scan action.
            if (onBarcodeScan != null) {
                ActionButtonOutline(
                    text = "Ler código de barras",
                    contentColor = AppColors.primaryActionBlue,
                    borderColor = AppColors.primaryActionBlue,
                    onClick = onBarcodeScan
                )
            }
        }

        // The highlight needs both the flash setting and at least one found target.
        SearchSummaryCard(searchSummary, highlight = flashEnabled && found)

        // A single button toggles reading. Its text follows isReading from the caller, so it flips
        // only after the caller updates that state.
        ActionButtonPrimary(
            text = if (isReading) "Parar leitura" else "Iniciar leitura",
            onClick = onToggleReading
        )

        // Targets receive the same read list as the preview below, plus the collector model.
        // Removal passes a String up through onRemoveTarget.
        TagTargetList(
            items = targets,
            onRemove = onRemoveTarget,
            collectorModel = collectorModel,
            readItems = rfidTagPreview
        )

        // The heading counts every read while only the first MaxPreviewReads rows are listed. For
        // example, 35 reads show "LEITURAS (35)" with 20 rows.
        if (rfidTagPreview.isNotEmpty()) {
            Text(
                text = "LEITURAS (${rfidTagPreview.size})",
                color = AppColors.textSecondary,
                style = MaterialTheme.typography.labelLarge
            )
            // Each row shows the EPC and its percent exactly as the read item carries them.
            rfidTagPreview.take(MaxPreviewReads).forEach { read ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = read.epc,
                        modifier = Modifier.weight(1f),
                        color = AppColors.textPrimary,
                        style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace)
                    )
                    Text(
                        text = "${read.rssiPercent}%",
                        color = AppColors.textSecondary,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }

        // Clearing is left entirely to onClearSearch; the local type and dialog flags stay as they
        // are.
        ActionButtonOutline(
            text = "Limpar busca",
            contentColor = AppColors.dangerRed,
            borderColor = AppColors.dangerRed,
            onClick = onClearSearch
        )
    }

    // A pick reports the product code as the input, then adds a Product target with the product's
    // tagCode as value and its name. This callback doesn't reset showProductDialog, so it only
    // closes through onDismiss.
    if (showProductDialog) {
        ProductSearchDialog(
            onDismiss = { showProductDialog = false },
            onSelectProduct = { product ->
                onProductInput(product.code)
                onAddTarget(TagTargetKind.Product, product.tagCode, product.name)
            }
        )
    }

    // Saving reports the composed input, adds the matched product as a Product target and closes
    // the form. A failed match keeps the form open and shows an error inside it.
    if (showProductForm) {
        ProductReferenceDialog(
            products = products,
            onDismiss = { showProductForm = false },
            onSave = { product, input ->
                onProductInput(input)
                onAddTarget(TagTargetKind.Product, product.tagCode, product.name)
                showProductForm = false
            }
        )
    }
}

/**
 * Three equal columns: reads, found count and strongest signal as a percent. When highlighted, the
 * border thickens from 1 dp to 2 dp and turns green.
 */
@Composable
private fun SearchSummaryCard(summary: SearchSummaryUi, highlight: Boolean) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.card,
        colors = CardDefaults.cardColors(containerColor = AppColors.cardSurface),
        border = BorderStroke(if (highlight) 2.dp else 1.dp, if (highlight) AppColors.positiveGreen else AppColors.divider)
    ) {
        Row(modifier = Modifier.padding(AppSpacing.lg)) {
            SummaryValue("Lidas", summary.readCount.toString(), Modifier.weight(1f))
            SummaryValue("Encontradas", summary.foundCount.toString(), Modifier.weight(1f))
            SummaryValue("Sinal", "${summary.strongestSignal}%", Modifier.weight(1f))
        }
    }
}

/**
 * mergeDescendants lets accessibility services read the value and its label as a single item.
 */
@Composable
private fun SummaryValue(label: String, value: String, modifier: Modifier) {
    Column(modifier = modifier.semantics(mergeDescendants = true) {}, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(text = value, color = AppColors.textPrimary, style = MaterialTheme.typography.titleMedium)
        Text(text = label, color = AppColors.textSecondary, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * A product given by its reference, colour and size; Salvar adds the product that has all three.
 */
@Composable
private fun ProductReferenceDialog(
    products: List<ProductListItem>,
    onDismiss: () -> Unit,
    onSave: (ProductListItem, String) -> Unit
) {
    // Field state lives inside the dialog, so every field starts empty each time the form is
    // opened.
    var reference by remember { mutableStateOf("") }
    var color by remember { mutableStateOf("") }
    var size by remember { mutableStateOf("") }
    // A failed Salvar sets this and any edit clears it, so the error shows only for the values
    // that failed.
    var notFound by remember { mutableStateOf(false) }
    // Remembered, so one transformation object is reused across recompositions.
    val transformation = remember { ReferenceVisualTransformation() }

    // Tapping outside, Fechar or Cancelar calls onDismiss, which hides the form and discards what
    // was typed.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(AppColors.cardSurface, AppShapes.modal)
                .padding(AppSpacing.lg),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.sm)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "Informar produto",
                    modifier = Modifier.weight(1f),
                    color = AppColors.textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
                IconButton(onClick = onDismiss) {
                    Icon(imageVector = Icons.Outlined.Close, contentDescription = "Fechar", tint = AppColors.textSecondary)
                }
            }
            // Only digits are kept, at most 10 (3 + 2 + 5). The dots come from the visual
            // transformation, so a reference held as "1234567890" shows as 123.45.67890.
            OutlinedTextField(
                value = reference,
                onValueChange = { value ->
                    reference = value.filter { it.isDigit() }.take(10)
                    notFound = false
                },
                singleLine = true,
                visualTransformation = transformation,
                placeholder = { Text(text = "000.00.00000", style = MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary) }
            )
            // Colour and size are cut to 5 characters, with no character filtering.
            OutlinedTextField(
                value = color,
                onValueChange = {
                    color = it.take(5)
                    notFound = false
                },
                singleLine = true,
                placeholder = { Text(text = "Cor (max 5)", style = MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary) }
            )
            OutlinedTextField(
                value = size,
                onValueChange = {
                    size = it.take(5)
                    notFound = false
                },
                singleLine = true,
                placeholder = { Text(text = "Tamanho (max 5)", style = MaterialTheme.typography.bodyMedium, color = AppColors.textSecondary) }
            )
            if (notFound) {
                Text(text = "Produto não encontrado.", color = AppColors.dangerRed, style = MaterialTheme.typography.bodySmall)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) {
                    Text(text = "Cancelar", color = AppColors.textSecondary)
                }
                // Code digits must equal reference exactly, and the first such product wins.
                // Colour matches colorCode exactly or colorName ignoring case; size matches
                // ignoring case. For example, "1234567890", "azul" and "M" match code 123.45.67890
                // with colour name Azul and size m, and pass the input "1234567890 azul M".
                Button(
                    onClick = {
                        val product = products.firstOrNull {
                            it.code.filter(Char::isDigit) == reference &&
                                (it.colorCode == color || it.colorName.equals(color, ignoreCase = true)) &&
                                it.size.equals(size, ignoreCase = true)
                        }
                        if (product == null) notFound = true else onSave(product, "$reference $color $size")
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = AppColors.primaryActionBlue)
                ) {
                    Text(text = "Salvar")
                }
            }
        }
    }
}

/**
 * Text used both for the type selector and for the input field's label.
 */
private fun typeLabel(kind: TagTargetKind): String = when (kind) {
    TagTargetKind.Tag -> "EPC"
    TagTargetKind.Reduced -> "Reduzido"
    TagTargetKind.Ean13 -> "EAN-13"
    TagTargetKind.Product -> "Produto"
}

/**
 * Limits only the listed preview rows; the heading count is not capped.
 */
private const val MaxPreviewReads = 20
