package com.example.nexusrfid.ui.screens.globalsearch

/**
 * Counts of the running search: tags read, target tags found and the strongest signal percent.
 */
data class SearchSummaryUi(
    val readCount: Int,
    val foundCount: Int,
    val strongestSignal: Int
)
