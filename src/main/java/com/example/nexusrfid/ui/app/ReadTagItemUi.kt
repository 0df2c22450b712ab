package com.example.nexusrfid.ui.app

/**
 * Only epc, lastSeenAtMillis and rssiPercent are required; confidencePercent defaults to zero.
 */
data class ReadTagItemUi(
    val epc: String,
    val matchedProductName: String? = null,
    val lastSeenAtMillis: Long,
    /** Intensidade do sinal em percentual. */
    val rssiPercent: Int,
    /** RSSI cru em texto. */
    val rawRssiString: String? = null,
    /** Dica de distância opcional. */
    val distanceHint: String? = null,
    val signalSource: String? = null,
    val confidencePercent: Int = 0
)
