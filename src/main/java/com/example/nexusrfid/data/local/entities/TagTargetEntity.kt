/*
 * A search target keyed by EPC, with its kind stored as text; the product and last-seen time are
 * optional.
 */
package com.example.nexusrfid.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_targets")
data class TagTargetEntity(
    @PrimaryKey val epc: String,
    val kind: String,
    val matchedProductName: String?,
    val lastSeenAtMillis: Long?
)
