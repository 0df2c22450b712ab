/*
 * Draws a row of equal-width text labels on a rounded track, with a raised card-colored indicator
 * that slides under the selected label. The caller owns the selection. A tap only reports the
 * item, and the indicator and label styling move once the caller passes the new selectedItem back.
 * The track width is unknown until layout, so it is measured into state and the indicator appears
 * only on the recomposition after that measurement.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import com.example.nexusrfid.ui.theme.AppColors

/**
 * Items are matched to selectedItem with equals, so duplicate items all render as selected while
 * the indicator sits at the first match's index.
 */
@Composable
fun <T> SegmentedControl(
    items: List<T>,
    selectedItem: T,
    onItemSelection: (T) -> Unit,
    itemLabel: (T) -> String,
    modifier: Modifier = Modifier,
    useFullWidth: Boolean = true
) {
    // Captured during composition so the layout callback can convert pixels to dp.
    val density = LocalDensity.current

    // Starts at zero and is overwritten by the layout callback below; each write of a new width
    // triggers recomposition.
    var controlWidth by remember { mutableStateOf(0.dp) }
    // indexOf gives -1 when selectedItem is not in the list; coercing to 0 parks the indicator
    // under the first item, though no label is styled as selected.
    val selectedIndex = items.indexOf(selectedItem).coerceAtLeast(0)
    // Measured width minus the 2.dp padding on each side, split evenly among the items
    val segmentWidth = if (items.isNotEmpty() && controlWidth > 0.dp) {
        (controlWidth - 4.dp) / items.size
    } else {
        0.dp
    }

    Box(
        modifier = modifier
            .then(
                if (useFullWidth) Modifier.fillMaxWidth() else Modifier
            )
            .height(34.dp)
            .background(
                color = AppColors.mutedSurface,
                shape = RoundedCornerShape(8.dp)
            )
            .padding(2.dp)
            .onGloballyPositioned { coordinates ->
                controlWidth = with(density) { coordinates.size.width.toDp() }
            },
        contentAlignment = Alignment.TopStart
    ) {
        // Skipped on the first pass and for an empty list; declared before the Row so the Box
        // stacks it beneath the labels.
        if (items.isNotEmpty() && segmentWidth > 0.dp) {
            // For example, index 2 with a 100.dp segment gives a 200.dp target, and the offset
            // animates there over 200 ms from its previous value.
            val selectionOffset = selectedIndex * segmentWidth
            val animatedOffset by animateDpAsState(
                targetValue = selectionOffset,
                animationSpec = tween(durationMillis = 200),
                label = "segmented-offset"
            )

            Box(
                modifier = Modifier
                    .width(segmentWidth)
                    .fillMaxHeight()
                    .offset(x = animatedOffset)
                    .shadow(
                        elevation = 1.dp,
                        shape = RoundedCornerShape(6.dp),
                        clip = false
                    )
                    .background(
                        color = AppColors.cardSurface,
                        shape = RoundedCornerShape(6.dp)
                    )
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            items.forEach { item ->
                val isSelected = item == selectedItem
                // Color eases over 150 ms, slightly quicker than the 200 ms slide.
                val textColor by animateColorAsState(
                    targetValue = if (isSelected) AppColors.textPrimary else AppColors.textSecondary,
                    animationSpec = tween(durationMillis = 150),
                    label = "segmented-text-color"
                )
                // Remembered per loop position so each label keeps its own source; with indication
                // set to null there is no ripple, leaving the indicator and text color as the only
                // feedback.
                val interactionSource = remember { MutableInteractionSource() }

                // weight(1f) gives every label an equal share of the Row, matching the per-item
                // split used to size the indicator.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null
                        ) { onItemSelection(item) },
                    contentAlignment = Alignment.Center
                ) {
                    // maxLines = 1 keeps each label on one line within the fixed 34.dp height.
                    Text(
                        text = itemLabel(item),
                        color = textColor,
                        fontSize = 12.sp,
                        fontWeight = if (isSelected) FontWeight.Medium else FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
