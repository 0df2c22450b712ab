/*
 * Zero-argument callback that writes its captured product into the shared selection MutableState
 * when invoked, so Compose readers of that state recompose.
 */
package com.example.nexusrfid.ui.screens.globalsearch

import androidx.compose.runtime.MutableState
import com.example.nexusrfid.data.mock.ProductListItem

private class SelectProductAction(
    private val product: ProductListItem,
    private val selectedProduct: MutableState<ProductListItem?>
) : () -> Unit {
    override fun invoke() {
        selectedProduct.value = product
    }
}
