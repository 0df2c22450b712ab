/*
 * Inserts display-only dots into the digit string and maps cursor offsets between the raw and
 * dotted text, so the stored value stays digits only.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Shows a product reference as 000.00.00000: a dot after the 3rd and the 5th digit.
 */
class ReferenceVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val digits = text.text
        val formatted = buildString {
            digits.forEachIndexed { index, c ->
                if (index == 3 || index == 5) append('.')
                append(c)
            }
        }
        val mapping = object : OffsetMapping {
            // Example: with four digits typed, raw offset 4 maps to 5 because one dot precedes it.
            // Offsets past 5 shift by two.
            override fun originalToTransformed(offset: Int): Int = when {
                offset <= 3 -> offset
                offset <= 5 -> offset + 1
                else -> offset + 2
            }

            // Dotted offset 7 maps back to 5. Results are clamped to the raw length, so a mapped
            // cursor never lands beyond the digits.
            override fun transformedToOriginal(offset: Int): Int = when {
                offset <= 3 -> offset
                offset <= 6 -> offset - 1
                else -> offset - 2
            }.coerceIn(0, digits.length)
        }
        return TransformedText(AnnotatedString(formatted), mapping)
    }
}
