/*
 * Two full-width buttons that share the app's button shape and label style. One is filled primary
 * blue with white text. The other is outlined, and the caller chooses its text and border colours.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes

@Composable
fun ActionButtonPrimary(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is chained onto the caller's modifier, so the button always spans its parent's
    // width whatever modifier is passed.
    Button(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = AppShapes.button,
        colors = ButtonDefaults.buttonColors(
            containerColor = AppColors.primaryActionBlue,
            contentColor = Color.White
        )
    ) {
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}

@Composable
fun ActionButtonOutline(
    text: String,
    contentColor: Color,
    borderColor: Color,
    onClick: () -> Unit
) {
    // Unlike the primary button, this one takes no modifier and always fills the width. Its border
    // is 1 dp in borderColor.
    OutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = AppShapes.button,
        border = BorderStroke(1.dp, borderColor),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = contentColor)
    ) {
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}
