/*
 * Holds one search cycle's updated targets, match flag, strongest signal and found count.
 */
package com.example.nexusrfid.rfid.search

import com.example.nexusrfid.ui.components.TagTargetItemUi

data class SearchBatchProcessingResult(
    val updatedTargets: List<TagTargetItemUi>,
    val hadMatchThisCycle: Boolean,
    val strongestSignal: Int,
    val foundCount: Int
)
