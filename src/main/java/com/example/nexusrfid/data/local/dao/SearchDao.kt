/*
 * Room DAO for the search screen. Sessions, targets and detected tags are written with REPLACE, so
 * a row with an existing key overwrites the old one. The two Flow queries re-emit whenever their
 * table changes.
 */
package com.example.nexusrfid.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.example.nexusrfid.data.local.entities.DetectedTagEntity
import com.example.nexusrfid.data.local.entities.SearchSessionEntity
import com.example.nexusrfid.data.local.entities.TagTargetEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SearchDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSession(session: SearchSessionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTarget(target: TagTargetEntity)

    /**
     * A detected tag is keyed by EPC, so each new reading replaces the previous one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDetectedTags(tags: List<DetectedTagEntity>)

    /**
     * Room matches the row to delete by its primary key, the EPC.
     */
    @Delete
    suspend fun deleteTarget(target: TagTargetEntity)

    /**
     * Both deletes run in one transaction, so observers never see only one table cleared; session
     * rows are kept.
     */
    @Transaction
    suspend fun clearFullSession() {
        clearAllTargets()
        clearAllDetectedTags()
    }

    @Query("SELECT * FROM search_sessions WHERE id = :sessionId LIMIT 1")
    suspend fun getSession(sessionId: String): SearchSessionEntity?

    @Query("SELECT * FROM search_targets")
    fun getAllTargetsFlow(): Flow<List<TagTargetEntity>>

    @Query("SELECT * FROM search_targets")
    suspend fun getAllTargets(): List<TagTargetEntity>

    @Query("SELECT * FROM detected_tags ORDER BY lastSeenAtMillis DESC")
    fun getAllDetectedTagsFlow(): Flow<List<DetectedTagEntity>>

    @Query("DELETE FROM search_targets")
    suspend fun clearAllTargets()

    @Query("DELETE FROM detected_tags")
    suspend fun clearAllDetectedTags()
}
