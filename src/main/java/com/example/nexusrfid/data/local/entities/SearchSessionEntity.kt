/*
 * Saved state of a search keyed by id: the inputs and selections as strings, the two counts and
 * the time of the last update.
 */
package com.example.nexusrfid.data.local.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "search_sessions")
data class SearchSessionEntity(
    @PrimaryKey val id: String,
    val productInput: String,
    val searchValue: String,
    val selectedTypeKey: String,
    val selectedTargetKey: String,
    val readCount: Int,
    val foundCount: Int,
    val lastUpdated: Long
)
