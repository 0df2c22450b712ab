/*
 * One row per EPC, holding its latest signal, the time it was last seen, the matched product and
 * an optional target EPC.
 */
package com.example.nexusrfid.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "detected_tags")
data class DetectedTagEntity(
    @PrimaryKey val epc: String,
    val rssiPercent: Int,
    val rawRssiString: String?,
    val matchedProductName: String?,
    val lastSeenAtMillis: Long,
    val targetEpc: String?
)
