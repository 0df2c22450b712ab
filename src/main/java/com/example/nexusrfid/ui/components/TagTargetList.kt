/*
 * Renders a bordered card listing target tags, one row per item under a header that shows the item
 * count. Each row shows the item's kind label, its EPC (tap to copy), a proximity badge, optional
 * RSSI, distance, source and confidence, product-name texts and a remove button. TagTargetList
 * passes each row the item's epc-bound remove callback and tells it whether a divider follows.
 * Each TagTargetRow keeps its own remembered expansion flag, which decides whether its detected
 * tags are listed beneath it, sorted by proximity.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Sell
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.nexusrfid.rfid.CollectorModel
import com.example.nexusrfid.ui.app.ReadTagItemUi
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing

/**
 * Lays out the header and one TagTargetRow per entry of items, in list order. An empty list still
 * draws the header with "(0)" and an empty card. Rows are emitted without a key, so each row's
 * remembered expansion state follows its position in items rather than its epc.
 */
@Composable
fun TagTargetList(
    items: List<TagTargetItemUi>,
    onRemove: (String) -> Unit,
    collectorModel: CollectorModel = CollectorModel.R6,
    matchedReads: Map<String, ReadTagItemUi> = emptyMap(),
    readItems: List<ReadTagItemUi> = emptyList(),
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.xs),
    ) {
        Text(
            text = "TAGS ALVO (${items.size})",
            style = MaterialTheme.typography.labelLarge.copy(fontSize = 11.sp),
            color = AppColors.textSecondary,
            modifier = Modifier.padding(horizontal = AppSpacing.sm),
        )

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(containerColor = AppColors.cardSurface),
            elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            border = BorderStroke(0.5.dp, AppColors.accentBorder),
        ) {
            Column(modifier = Modifier.fillMaxWidth()) {
                items.forEachIndexed { index, ui ->
                    TagTargetRow(
                        item = ui,
                        showDivider = index < items.lastIndex,
                        onRemove = { onRemove(ui.epc) },
                    )
                }
            }
        }
    }
}

@Composable
private fun TagTargetRow(
    item: TagTargetItemUi,
    showDivider: Boolean,
    onRemove: () -> Unit,
) {
    // Per-row toggle that starts collapsed. It only matters for rows that are not forced open.
    var isExpanded by remember { mutableStateOf(false) }
    // Reduced targets with at least one detected tag are always open, and the tap toggle is
    // disabled for them.
    val shouldAlwaysExpand = item.kind == TagTargetKind.Reduced && item.detectedTags.isNotEmpty()
    val expanded = shouldAlwaysExpand || isExpanded
    // False only when there are no detected tags, or when there is exactly one and the kind is
    // Tag. For example, a Tag with one detected tag gives false. A Product with one detected tag
    // gives true, and any kind with two or more gives true.
    val hasMultipleTags = !(item.detectedTags.size <= 1 && (item.kind == TagTargetKind.Tag || item.detectedTags.isEmpty()))
    val clipboardManager = LocalClipboardManager.current
    
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { 
                    // Taps toggle expansion only for rows with multiple tags that are not forced
                    // open; on other rows the tap changes nothing.
                    if (hasMultipleTags && !shouldAlwaysExpand) isExpanded = !isExpanded 
                }
                .padding(horizontal = AppSpacing.lg, vertical = AppSpacing.md),
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.md),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Ícone da etiqueta
            Box(
                modifier = Modifier
                    .background(AppColors.topBarBlue.copy(alpha = 0.08f), CircleShape)
                    .padding(AppSpacing.sm),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Sell,
                    contentDescription = null,
                    tint = AppColors.topBarBlue,
                )
            }

            // Conteúdo central: EPC / Kind
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(AppSpacing.xs)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = when (item.kind) {
                            TagTargetKind.Tag -> "EPC"
                            TagTargetKind.Reduced -> "REDUZIDO"
                            TagTargetKind.Ean13 -> "EAN-13"
                            TagTargetKind.Product -> "PRODUTO"
                        },
                        style = MaterialTheme.typography.labelLarge,
                        color = AppColors.textSecondary,
                    )
                    if (hasMultipleTags) {
                        // Forced-open rows say how many tags were found, a tap-expanded row offers
                        // "RECOLHER", and a collapsed row shows the detected count.
                        Text(
                            text = if (shouldAlwaysExpand) {
                                "${item.detectedTags.size} TAGS ENCONTRADAS"
                            } else if (expanded) {
                                "RECOLHER"
                            } else {
                                "${item.detectedTags.size} DETECTADAS"
                            },
                            style = MaterialTheme.typography.labelLarge.copy(color = AppColors.brandSignalBlue),
                        )
                    }
                }

                Text(
                    text = item.epc,
                    modifier = Modifier.clickable { 
                        clipboardManager.setText(AnnotatedString(item.epc))
                    },
                    style = MaterialTheme.typography.titleSmall.copy(fontFamily = FontFamily.Monospace),
                    color = AppColors.textPrimary,
                )

                // Mostra % e distância compactados
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(AppSpacing.xs)
                ) {
                    // Badge %
                    Box(
                        modifier = Modifier
                            .background(
                                proximityColorFor(item.proximityPercent).copy(alpha = 0.14f),
                                CircleShape,
                            )
                            .padding(horizontal = AppSpacing.md, vertical = AppSpacing.xxs),
                    ) {
                        // Forced-open rows show the tag count instead of the percentage, yet the
                        // badge colour still comes from the item's own proximityPercent.
                        Text(
                            text = if (shouldAlwaysExpand) {
                                "${item.detectedTags.size} tags"
                            } else {
                                "${item.proximityPercent}% ${item.proximityLabel}"
                            },
                            style = MaterialTheme.typography.labelLarge,
                            color = proximityColorFor(item.proximityPercent),
                            softWrap = false,
                            maxLines = 1,
                        )
                    }

                    // RSSI em azul quando disponível
                    if (item.lastRawRssi != null && !hasMultipleTags) {
                        // Raw RSSI appears only on rows without multiple tags; for multi-tag rows
                        // each detected tag shows its own value in the expanded list.
                        Text(
                            text = "[${item.lastRawRssi}]",
                            style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace),
                            color = AppColors.brandSignalBlue,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }

                    // Distância condensada
                    if (!item.distanceHint.isNullOrBlank()) {
                        // Shown only for non-blank hints; softWrap off and one line keep it on the
                        // compact metric line.
                        Text(
                            text = item.distanceHint,
                            style = MaterialTheme.typography.bodySmall,
                            color = AppColors.textSecondary,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }

                    // Origem/confiança quando houver
                    if (!item.signalSource.isNullOrBlank()) {
                        // Source and confidence are shown together, and only when the source is
                        // non-blank. The confidence percent is printed whenever that holds.
                        Text(
                            text = "${item.signalSource} ${item.confidencePercent}%",
                            style = MaterialTheme.typography.bodySmall,
                            color = AppColors.brandSignalBlue,
                            softWrap = false,
                            maxLines = 1,
                        )
                    }
                    if (!item.matchedProductName.isNullOrBlank()) {
                        // This is the only text on this line that ellipsizes; the others are
                        // single-line without wrapping.
                        Text(
                            text = item.matchedProductName,
                            style = MaterialTheme.typography.bodySmall,
                            color = AppColors.textSecondary,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }

            // Removal goes straight to the callback bound by TagTargetList; this row keeps no
            // removal state of its own.
            IconButton(onClick = onRemove) {
                Icon(
                    imageVector = Icons.Outlined.Close,
                    contentDescription = "Remover",
                    tint = AppColors.textSecondary,
                )
            }
        }

        // Both checks are needed because a tap-set isExpanded can stay true after the item at this
        // position no longer has multiple tags. Requiring hasMultipleTags keeps the sub-list
        // hidden then.
        if (expanded && hasMultipleTags) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.cardSurfaceHighlight)
                    .padding(bottom = AppSpacing.md)
            ) {
                // The sort runs on every recomposition and leaves the item's list untouched. It is
                // stable, so proximities 40, 85, 85 become 85, 85, 40, with the two 85s kept in
                // their original order.
                val sortedTags = item.detectedTags.sortedByDescending { it.proximityPercent }
                
                sortedTags.forEach { tag ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 56.dp, vertical = AppSpacing.xs),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            // Each detected tag's EPC can be copied on its own, independently of
                            // the parent row's EPC.
                            Text(
                                text = tag.epc, 
                                style = MaterialTheme.typography.bodySmall.copy(fontFamily = FontFamily.Monospace), 
                                color = AppColors.textPrimary,
                                modifier = Modifier.clickable { clipboardManager.setText(AnnotatedString(tag.epc)) }
                            )
                            if (tag.lastRawRssi != null) {
                                // A detected tag's raw RSSI line appears only when that tag has
                                // one.
                                Text(
                                    text = "Sinal: ${tag.lastRawRssi}", 
                                    style = MaterialTheme.typography.labelLarge.copy(fontSize = 10.sp), 
                                    color = AppColors.textSecondary
                                )
                            }
                            // The line is drawn when either the distance hint or the signal source
                            // is non-blank. Its parts are joined with " • ". For example, a hint
                            // of "2 m" with source "X" at 70 gives "2 m • X 70%".
                            if (!(tag.distanceHint.isNullOrBlank() && tag.signalSource.isNullOrBlank())) {
                                Text(
                                    text = listOfNotNull(
                                        tag.distanceHint,
                                        tag.signalSource?.let { "$it ${tag.confidencePercent}%" },
                                    ).joinToString(" • "),
                                    style = MaterialTheme.typography.labelLarge.copy(fontSize = 10.sp),
                                    color = AppColors.brandSignalBlue,
                                )
                            }
                        }
                        
                        // The per-tag badge uses the button shape and a lighter 0.1 alpha tint,
                        // unlike the parent row's circular 0.14 badge.
                        Box(
                            modifier = Modifier
                                .background(proximityColorFor(tag.proximityPercent).copy(alpha = 0.1f), AppShapes.button)
                                .padding(horizontal = AppSpacing.sm, vertical = 2.dp)
                        ) {
                            Text(
                                text = "${tag.proximityPercent}%",
                                style = MaterialTheme.typography.labelLarge.copy(fontSize = 11.sp),
                                color = proximityColorFor(tag.proximityPercent),
                            )
                        }
                    }
                }
            }
        }

        // The divider is inset by the row's horizontal padding, so it does not span the full card
        // width.
        if (showDivider) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = AppSpacing.lg),
            ) {
                HorizontalDivider(color = AppColors.divider)
            }
        }
    }
}
