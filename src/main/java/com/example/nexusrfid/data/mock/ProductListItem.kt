package com.example.nexusrfid.data.mock

/**
 * A product as the search lists it: reference code, colour, size and the EPC of its tag.
 */
data class ProductListItem(
    val code: String,
    val name: String,
    val colorName: String,
    val colorCode: String,
    val size: String,
    val tagCode: String
)
