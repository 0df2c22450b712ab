/*
 * A search target's display state, plus the four target kinds.
 */
package com.example.nexusrfid.ui.components

/**
 * A search target with its proximity state; an unseen target keeps the defaults.
 */
data class TagTargetItemUi(
    val epc: String,
    val kind: TagTargetKind,
    val proximityPercent: Int = 0,
    val proximityLabel: String = "Aguardando",
    val matchedProductName: String? = null,
    val lastSeenAtMillis: Long? = null,
    val lastRawRssi: String? = null,
    val detectedTags: List<DetectedTag> = emptyList(),
    val distanceHint: String? = null,
    val signalSource: String? = null,
    val confidencePercent: Int = 0
)

/**
 * GlobalSearchScreen matches these names lowercased against the stored search type, so renaming an
 * entry changes that key.
 */
enum class TagTargetKind {
    Tag,
    Reduced,
    Ean13,
    Product
}
