/*
 * Shows a modal dialog where the user types a numeric product reference plus optional color and
 * size text, sees the matching products from MockDataSource.products, and picks one. All state
 * lives in remembered Compose state inside ProductSearchDialog. A LaunchedEffect re-filters the
 * list whenever the reference digits or either filter change, and the Buscar button runs the same
 * filter on demand. Tapping a row stores it as the selection, which enables the Selecionar button.
 * That button hands the product to onSelectProduct and then closes the dialog through onDismiss.
 */
package com.example.nexusrfid.ui.screens.globalsearch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.example.nexusrfid.data.mock.MockDataSource
import com.example.nexusrfid.data.mock.ProductListItem
import com.example.nexusrfid.ui.components.ReferenceVisualTransformation
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing

/**
 * Builds the search dialog from remembered state. Results come from two paths with the same
 * matching rules: the live effect, which needs at least 3 reference digits, and performSearch,
 * which needs at least 1. The caller learns of a choice only through onSelectProduct, and closing
 * is left to onDismiss.
 */
@Composable
fun ProductSearchDialog(
    onDismiss: () -> Unit,
    onSelectProduct: (ProductListItem) -> Unit
) {
    // Holds digits only, at most 10 of them, because the reference field's onValueChange strips
    // every other character before storing. The dashes or other formatting the user sees come from
    // refTransformer at display time, not from this string.
    var rawReference by remember { mutableStateOf("") }
    var colorFilter by remember { mutableStateOf("") }
    var sizeFilter by remember { mutableStateOf("") }
    // While true, the results box shows a spinner instead of the list or the placeholder message,
    // because the when below checks this first.
    var isSearching by remember { mutableStateOf(false) }
    // Chooses between the two empty-result messages. False shows the "type a reference" prompt,
    // and true shows "no matching product".
    var searchPerformed by remember { mutableStateOf(false) }
    var searchResults by remember { mutableStateOf(listOf<ProductListItem>()) }
    // A non-null value enables the Selecionar button. The live effect and performSearch both reset
    // it, so it can only point at a row in the current results.
    var selectedProduct by remember { mutableStateOf<ProductListItem?>(null) }

    // Remembered so the field's display and the formattedPattern built for matching come from the
    // same transformer instance.
    val refTransformer = remember { ReferenceVisualTransformation() }
    // Serves as the key of the live effect. Since rawReference already holds only digits, this
    // normally equals it.
    val cleanRef = rawReference.filter { it.isDigit() }

    // Live reactive search
    LaunchedEffect(cleanRef, colorFilter, sizeFilter) {
        // Requires at least three digits before filtering the list. For example, "12" clears the
        // results and shows the prompt again, while "123" runs the filter.
        if (cleanRef.length >= 3) {
            // Runs the digits through the same transformation the field displays. This lets
            // product codes stored in that formatted shape also match by plain substring.
            val formattedPattern = refTransformer.filter(AnnotatedString(cleanRef)).text.text
            searchResults = MockDataSource.products.filter { prod ->
                val prodRefClean = prod.code.filter { it.isDigit() }
                // A product matches on its code if its digits alone contain the typed digits,
                // ignoring any separators in the code. It also matches if the raw code contains
                // the formatted pattern. With cleanRef "123", any code whose digits include "123"
                // qualifies.
                val matchesCode = prodRefClean.contains(cleanRef) || 
                                  prod.code.contains(formattedPattern)
                // An empty color filter accepts every product. Otherwise the text matches the
                // color name ignoring case, or the color code with exact case.
                val matchesColor = colorFilter.isEmpty() ||
                        prod.colorName.contains(colorFilter, ignoreCase = true) ||
                        prod.colorCode.contains(colorFilter)
                // An empty size filter accepts every product. Otherwise the size must contain the
                // text, ignoring case.
                val matchesSize = sizeFilter.isEmpty() ||
                        prod.size.contains(sizeFilter, ignoreCase = true)
                matchesCode && matchesColor && matchesSize
            }
            searchPerformed = true
        } else {
            searchResults = emptyList()
            searchPerformed = false
        }
        // Drops the selection when the new results no longer hold an equal product. Without this,
        // Selecionar could return a product that the list no longer shows.
        selectedProduct?.let { if (it !in searchResults) selectedProduct = null }
    }

    // Runs on the Buscar button and accepts a reference as short as one digit. Its results stay on
    // screen until a change to the reference or to a filter restarts the live effect.
    fun performSearch() {
        // An empty reference leaves the results, flags and selection untouched.
        if (cleanRef.isEmpty()) return
        isSearching = true
        // Clears the selection on every manual search, even when the same product would appear
        // again.
        selectedProduct = null
        searchPerformed = true
        
        // Builds the pattern the same way as the live effect, so both paths match the same
        // products.
        val formattedPattern = refTransformer.filter(AnnotatedString(cleanRef)).text.text
        searchResults = MockDataSource.products.filter { prod ->
            val prodRefClean = prod.code.filter { it.isDigit() }
            val matchesCode = prodRefClean.contains(cleanRef) || 
                              prod.code.contains(formattedPattern)
            val matchesColor = colorFilter.isEmpty() ||
                    prod.colorName.contains(colorFilter, ignoreCase = true) ||
                    prod.colorCode.contains(colorFilter)
            val matchesSize = sizeFilter.isEmpty() ||
                    prod.size.contains(sizeFilter, ignoreCase = true)
            matchesCode && matchesColor && matchesSize
        }
        
        // Clears the flag at the end of the same call that set it, once the filtered list has been
        // assigned.
        isSearching = false
    }

    // Tapping outside the dialog, pressing back, and the close icon all go through onDismiss. None
    // of them reports a selection.
    Dialog(onDismissRequest = onDismiss) {
        // The fixed height gives the weighted results box a bounded area to fill between the
        // controls above and the button below.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .height(580.dp),
            shape = AppShapes.modal,
            colors = CardDefaults.cardColors(containerColor = AppColors.darkModal),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(1.dp, AppColors.divider)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(AppSpacing.md),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.sm),
                horizontalAlignment = Alignment.Start
            ) {
                // Header
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Title text in Portuguese, matching the other labels in this dialog.
                    Text(
                        text = "Buscar Global Produto",
                        color = AppColors.topBarOnBlue,
                        style = MaterialTheme.typography.titleMedium.copy(
                            fontWeight = FontWeight.Bold
                        )
                    )
                    // Closes without selecting anything, the same as dismissing the dialog.
                    IconButton(onClick = onDismiss) {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = "Fechar",
                            tint = AppColors.textSecondary
                        )
                    }
                }

                // Reference Field
                OutlinedTextField(
                    value = rawReference,
                    onValueChange = { newVal ->
                        val cleaned = newVal.filter { it.isDigit() }
                        if (cleaned.length <= 10) {
                            // Reached only when the edit leaves 10 digits or fewer. A longer edit
                            // is dropped whole, so pasting 12 digits leaves the previous value in
                            // place.
                            rawReference = cleaned
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Referência") },
                    visualTransformation = refTransformer,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    shape = AppShapes.input,
                    colors = textFieldColors()
                )

                // Color Field
                OutlinedTextField(
                    value = colorFilter,
                    onValueChange = { colorFilter = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Cor") },
                    singleLine = true,
                    shape = AppShapes.input,
                    colors = textFieldColors()
                )

                // Size Field
                OutlinedTextField(
                    value = sizeFilter,
                    onValueChange = { sizeFilter = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Tamanho") },
                    singleLine = true,
                    shape = AppShapes.input,
                    colors = textFieldColors()
                )

                // Search Button
                Button(
                    onClick = { performSearch() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = AppShapes.button,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.primaryActionBlue,
                        contentColor = AppColors.topBarOnBlue
                    )
                ) {
                    // Runs performSearch directly, so it also works for references below the
                    // 3-digit threshold of the live search.
                    Text("Buscar")
                }

                // Results Label
                Text(
                    text = "Opções encontradas:",
                    modifier = Modifier.padding(top = 4.dp),
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.labelMedium
                )

                // Results List Section
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(AppColors.screenBackground.copy(alpha = 0.5f), AppShapes.input)
                        .border(1.dp, AppColors.divider, AppShapes.input)
                        .padding(AppSpacing.xs),
                    contentAlignment = Alignment.Center
                ) {
                    // The order of the branches matters: the spinner comes first, then the
                    // empty-state message, and only then the list.
                    when {
                        isSearching -> {
                            // Shown only while isSearching is true.
                            CircularProgressIndicator(color = AppColors.primaryActionBlue)
                        }
                        searchResults.isEmpty() -> {
                            // The wording depends on searchPerformed. A search that ran but found
                            // nothing reads differently from one that has not run yet.
                            Text(
                                text = if (searchPerformed) "Nenhum produto correspondente." else "Digite a referência para listar opções...",
                                color = AppColors.textSecondary,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                        else -> {
                            // Fills the weighted box and scrolls when there are more results than
                            // fit.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                verticalArrangement = Arrangement.spacedBy(4.dp)
                            ) {
                                // The rows carry no key, so they are tracked by position in
                                // searchResults.
                                items(searchResults) { product ->
                                    val isSelected = selectedProduct == product
                                    // The row is highlighted when it equals the selected product.
                                    // Because clickable comes before padding, the padded area also
                                    // responds to taps, and each tap replaces the previous
                                    // selection.
                                    Text(
                                        text = "${product.code} - ${product.colorName} - ${product.size}",
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .background(
                                                if (isSelected) AppColors.primaryActionBlue.copy(alpha = 0.3f) else Color.Transparent,
                                                AppShapes.input
                                            )
                                            .clickable { selectedProduct = product }
                                            .padding(AppSpacing.sm),
                                        color = AppColors.textPrimary,
                                        style = MaterialTheme.typography.bodyMedium
                                    )
                                }
                            }
                        }
                    }
                }

                // Select Button
                Button(
                    onClick = {
                        selectedProduct?.let { product ->
                            onSelectProduct(product)
                            // Called after onSelectProduct, so the caller receives the product
                            // before the dialog is asked to close. With no selection the button is
                            // disabled and the let block does nothing.
                            onDismiss()
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(48.dp),
                    enabled = selectedProduct != null,
                    shape = AppShapes.button,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppColors.positiveGreen,
                        contentColor = AppColors.topBarOnBlue,
                        disabledContainerColor = AppColors.positiveGreen.copy(alpha = 0.4f),
                        disabledContentColor = AppColors.topBarOnBlue.copy(alpha = 0.6f)
                    )
                ) {
                    // Faded through the disabled colors until a row is selected.
                    Text("Selecionar")
                }
            }
        }
    }
}

/**
 * Shared by all three text fields. The container uses one color in every state, so only the
 * border, text and label colors change with focus.
 */
@Composable
private fun textFieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = AppColors.textPrimary,
    unfocusedTextColor = AppColors.textPrimary,
    focusedContainerColor = AppColors.cardSurfaceHighlight,
    unfocusedContainerColor = AppColors.cardSurfaceHighlight,
    disabledContainerColor = AppColors.cardSurfaceHighlight,
    errorContainerColor = AppColors.cardSurfaceHighlight,
    cursorColor = AppColors.primaryActionBlue,
    focusedBorderColor = AppColors.primaryActionBlue.copy(alpha = 0.6f),
    unfocusedBorderColor = AppColors.divider,
    focusedLabelColor = AppColors.textSecondary,
    unfocusedLabelColor = AppColors.textSecondary
)
