/*
 * Implements SearchDao on a Room database, turning search sessions, target tags and detected tags
 * into rows of three tables and back. Writes go through insert and delete adapters built once in
 * init; each adapter has fixed SQL and a bind method that maps entity fields to 1-based
 * placeholders. Reads prepare a statement per call, look up column indexes by name, step through
 * the rows and build entities. Suspend writes run on a writable connection inside a transaction,
 * one-shot reads use a read-only connection, and the two Flow queries run again whenever their
 * table changes.
 */
package com.example.nexusrfid.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.nexusrfid.data.local.entities.DetectedTagEntity
import com.example.nexusrfid.data.local.entities.SearchSessionEntity
import com.example.nexusrfid.data.local.entities.TagTargetEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Every DAO method reaches the database through the single RoomDatabase held in __db; the class
 * keeps no other mutable state, so all consistency rests on Room's connection and transaction
 * handling.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION", "RedundantVisibilityModifier")
public class SearchDao_Impl public constructor(
  __db: RoomDatabase,
) : SearchDao {
  private val __db: RoomDatabase

  /**
   * Reused for every session write; its REPLACE conflict rule is what makes upsertSession an
   * upsert rather than a plain insert.
   */
  private val __insertAdapterOfSearchSessionEntity: EntityInsertAdapter<SearchSessionEntity>

  private val __insertAdapterOfTagTargetEntity: EntityInsertAdapter<TagTargetEntity>

  private val __insertAdapterOfDetectedTagEntity: EntityInsertAdapter<DetectedTagEntity>

  /**
   * Deletes match on epc alone, so only that field of the passed entity matters.
   */
  private val __deleteAdapterOfTagTargetEntity: EntityDeleteOrUpdateAdapter<TagTargetEntity>
  /**
   * All adapters are assigned here before the constructor returns, so no DAO method can run
   * against an unset adapter.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfSearchSessionEntity = object : EntityInsertAdapter<SearchSessionEntity>() {
      // Under OR REPLACE, SQLite deletes any existing row that conflicts on a unique or primary
      // key and then inserts the new one. Saving a session with an existing id therefore
      // overwrites that row instead of failing.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `search_sessions` (`id`,`productInput`,`searchValue`,`selectedTypeKey`,`selectedTargetKey`,`readCount`,`foundCount`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?)"

      // Placeholder indexes follow the column list in the SQL exactly. Reordering either side
      // without the other would silently store values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: SearchSessionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.productInput)
        statement.bindText(3, entity.searchValue)
        statement.bindText(4, entity.selectedTypeKey)
        statement.bindText(5, entity.selectedTargetKey)
        // The Int counters are widened to Long for SQLite's integer type; getSession narrows them
        // back with toInt.
        statement.bindLong(6, entity.readCount.toLong())
        statement.bindLong(7, entity.foundCount.toLong())
        statement.bindLong(8, entity.lastUpdated)
      }
    }
    this.__insertAdapterOfTagTargetEntity = object : EntityInsertAdapter<TagTargetEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `search_targets` (`epc`,`kind`,`matchedProductName`,`lastSeenAtMillis`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TagTargetEntity) {
        statement.bindText(1, entity.epc)
        statement.bindText(2, entity.kind)
        // Nullable fields bind SQL NULL explicitly, so a missing product name or timestamp is
        // stored as NULL, not as an empty string or zero.
        val _tmpMatchedProductName: String? = entity.matchedProductName
        if (_tmpMatchedProductName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpMatchedProductName)
        }
        val _tmpLastSeenAtMillis: Long? = entity.lastSeenAtMillis
        if (_tmpLastSeenAtMillis == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpLastSeenAtMillis)
        }
      }
    }
    // Also uses REPLACE, so a detected tag that is written again replaces the earlier row that
    // conflicts with it on a key, which keeps its latest RSSI and timestamp.
    this.__insertAdapterOfDetectedTagEntity = object : EntityInsertAdapter<DetectedTagEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `detected_tags` (`epc`,`rssiPercent`,`rawRssiString`,`matchedProductName`,`lastSeenAtMillis`,`targetEpc`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DetectedTagEntity) {
        statement.bindText(1, entity.epc)
        statement.bindLong(2, entity.rssiPercent.toLong())
        val _tmpRawRssiString: String? = entity.rawRssiString
        if (_tmpRawRssiString == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpRawRssiString)
        }
        val _tmpMatchedProductName: String? = entity.matchedProductName
        if (_tmpMatchedProductName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpMatchedProductName)
        }
        // lastSeenAtMillis is non-null here, unlike in search_targets; getAllDetectedTagsFlow
        // sorts on this column.
        statement.bindLong(5, entity.lastSeenAtMillis)
        val _tmpTargetEpc: String? = entity.targetEpc
        if (_tmpTargetEpc == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpTargetEpc)
        }
      }
    }
    // If no row has the given epc, the DELETE affects nothing and no error is raised.
    this.__deleteAdapterOfTagTargetEntity = object : EntityDeleteOrUpdateAdapter<TagTargetEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `search_targets` WHERE `epc` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TagTargetEntity) {
        statement.bindText(1, entity.epc)
      }
    }
  }

  /**
   * The flags request a writable connection (not read-only) inside a transaction, as in every
   * write method of this class.
   */
  public override suspend fun upsertSession(session: SearchSessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfSearchSessionEntity.insert(_connection, session)
  }

  public override suspend fun insertTarget(target: TagTargetEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTagTargetEntity.insert(_connection, target)
  }

  /**
   * The adapter inserts each list element with the same prepared statement inside one transaction.
   * A failure part way rolls back the whole batch, and an empty list writes nothing.
   */
  public override suspend fun insertDetectedTags(tags: List<DetectedTagEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDetectedTagEntity.insert(_connection, tags)
  }

  public override suspend fun deleteTarget(target: TagTargetEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTagTargetEntity.handle(_connection, target)
  }

  // Runs the interface's default implementation inside one transaction.
  public override suspend fun clearFullSession() {
    performInTransactionSuspending(__db) {
      super@SearchDao_Impl.clearFullSession()
    }
  }

  /**
   * Returns null when no session has the given id. LIMIT 1 together with a single step() means at
   * most one row is ever read.
   */
  public override suspend fun getSession(sessionId: String): SearchSessionEntity? {
    val _sql: String = "SELECT * FROM search_sessions WHERE id = ? LIMIT 1"
    // Passing true opens a read-only connection with no transaction, which is enough for a single
    // SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sessionId)
        // Because the query is SELECT *, indexes are resolved by name. getColumnIndexOrThrow
        // throws if the table lacks one of these columns, so schema and entity must stay in step.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfProductInput: Int = getColumnIndexOrThrow(_stmt, "productInput")
        val _columnIndexOfSearchValue: Int = getColumnIndexOrThrow(_stmt, "searchValue")
        val _columnIndexOfSelectedTypeKey: Int = getColumnIndexOrThrow(_stmt, "selectedTypeKey")
        val _columnIndexOfSelectedTargetKey: Int = getColumnIndexOrThrow(_stmt, "selectedTargetKey")
        val _columnIndexOfReadCount: Int = getColumnIndexOrThrow(_stmt, "readCount")
        val _columnIndexOfFoundCount: Int = getColumnIndexOrThrow(_stmt, "foundCount")
        val _columnIndexOfLastUpdated: Int = getColumnIndexOrThrow(_stmt, "lastUpdated")
        val _result: SearchSessionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          // The non-null columns are read with getText/getLong without an isNull check, so these
          // columns are expected never to hold NULL.
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpProductInput: String
          _tmpProductInput = _stmt.getText(_columnIndexOfProductInput)
          val _tmpSearchValue: String
          _tmpSearchValue = _stmt.getText(_columnIndexOfSearchValue)
          val _tmpSelectedTypeKey: String
          _tmpSelectedTypeKey = _stmt.getText(_columnIndexOfSelectedTypeKey)
          val _tmpSelectedTargetKey: String
          _tmpSelectedTargetKey = _stmt.getText(_columnIndexOfSelectedTargetKey)
          val _tmpReadCount: Int
          // toInt keeps only the low 32 bits, so a stored count above Int.MAX_VALUE would come
          // back as a different number.
          _tmpReadCount = _stmt.getLong(_columnIndexOfReadCount).toInt()
          val _tmpFoundCount: Int
          _tmpFoundCount = _stmt.getLong(_columnIndexOfFoundCount).toInt()
          val _tmpLastUpdated: Long
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated)
          _result = SearchSessionEntity(_tmpId,_tmpProductInput,_tmpSearchValue,_tmpSelectedTypeKey,_tmpSelectedTargetKey,_tmpReadCount,_tmpFoundCount,_tmpLastUpdated)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the prepared statement even when mapping throws; every query
        // in this class follows the same pattern.
        _stmt.close()
      }
    }
  }

  /**
   * createFlow runs the query once on collection and again whenever Room sees a write to
   * search_targets. Each emission is a fresh full list, so clearAllTargets leads to an empty list
   * being emitted.
   */
  public override fun getAllTargetsFlow(): Flow<List<TagTargetEntity>> {
    val _sql: String = "SELECT * FROM search_targets"
    // false means the query does not run inside a transaction; the table-name array is the only
    // thing that triggers a re-query.
    return createFlow(__db, false, arrayOf("search_targets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpc: Int = getColumnIndexOrThrow(_stmt, "epc")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMatchedProductName: Int = getColumnIndexOrThrow(_stmt, "matchedProductName")
        val _columnIndexOfLastSeenAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastSeenAtMillis")
        val _result: MutableList<TagTargetEntity> = mutableListOf()
        // Without an ORDER BY, rows come back in whatever order SQLite chooses, so callers must
        // not rely on the order.
        while (_stmt.step()) {
          val _item: TagTargetEntity
          val _tmpEpc: String
          _tmpEpc = _stmt.getText(_columnIndexOfEpc)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMatchedProductName: String?
          if (_stmt.isNull(_columnIndexOfMatchedProductName)) {
            _tmpMatchedProductName = null
          } else {
            _tmpMatchedProductName = _stmt.getText(_columnIndexOfMatchedProductName)
          }
          val _tmpLastSeenAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastSeenAtMillis)) {
            _tmpLastSeenAtMillis = null
          } else {
            _tmpLastSeenAtMillis = _stmt.getLong(_columnIndexOfLastSeenAtMillis)
          }
          _item = TagTargetEntity(_tmpEpc,_tmpKind,_tmpMatchedProductName,_tmpLastSeenAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot counterpart of getAllTargetsFlow with identical row mapping; it returns a snapshot
   * and does not follow later changes.
   */
  public override suspend fun getAllTargets(): List<TagTargetEntity> {
    val _sql: String = "SELECT * FROM search_targets"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpc: Int = getColumnIndexOrThrow(_stmt, "epc")
        val _columnIndexOfKind: Int = getColumnIndexOrThrow(_stmt, "kind")
        val _columnIndexOfMatchedProductName: Int = getColumnIndexOrThrow(_stmt, "matchedProductName")
        val _columnIndexOfLastSeenAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastSeenAtMillis")
        val _result: MutableList<TagTargetEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TagTargetEntity
          val _tmpEpc: String
          _tmpEpc = _stmt.getText(_columnIndexOfEpc)
          val _tmpKind: String
          _tmpKind = _stmt.getText(_columnIndexOfKind)
          val _tmpMatchedProductName: String?
          if (_stmt.isNull(_columnIndexOfMatchedProductName)) {
            _tmpMatchedProductName = null
          } else {
            _tmpMatchedProductName = _stmt.getText(_columnIndexOfMatchedProductName)
          }
          val _tmpLastSeenAtMillis: Long?
          if (_stmt.isNull(_columnIndexOfLastSeenAtMillis)) {
            _tmpLastSeenAtMillis = null
          } else {
            _tmpLastSeenAtMillis = _stmt.getLong(_columnIndexOfLastSeenAtMillis)
          }
          _item = TagTargetEntity(_tmpEpc,_tmpKind,_tmpMatchedProductName,_tmpLastSeenAtMillis)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllDetectedTagsFlow(): Flow<List<DetectedTagEntity>> {
    // DESC puts the most recently seen tag first. Tags with equal timestamps have no defined
    // relative order.
    val _sql: String = "SELECT * FROM detected_tags ORDER BY lastSeenAtMillis DESC"
    // Only writes to detected_tags trigger a re-query; changes to search_targets do not refresh
    // this list, even though rows carry a targetEpc.
    return createFlow(__db, false, arrayOf("detected_tags")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfEpc: Int = getColumnIndexOrThrow(_stmt, "epc")
        val _columnIndexOfRssiPercent: Int = getColumnIndexOrThrow(_stmt, "rssiPercent")
        val _columnIndexOfRawRssiString: Int = getColumnIndexOrThrow(_stmt, "rawRssiString")
        val _columnIndexOfMatchedProductName: Int = getColumnIndexOrThrow(_stmt, "matchedProductName")
        val _columnIndexOfLastSeenAtMillis: Int = getColumnIndexOrThrow(_stmt, "lastSeenAtMillis")
        val _columnIndexOfTargetEpc: Int = getColumnIndexOrThrow(_stmt, "targetEpc")
        val _result: MutableList<DetectedTagEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DetectedTagEntity
          val _tmpEpc: String
          _tmpEpc = _stmt.getText(_columnIndexOfEpc)
          val _tmpRssiPercent: Int
          // Read back from SQLite's integer type and narrowed to Int, mirroring how bind widened
          // it.
          _tmpRssiPercent = _stmt.getLong(_columnIndexOfRssiPercent).toInt()
          val _tmpRawRssiString: String?
          if (_stmt.isNull(_columnIndexOfRawRssiString)) {
            _tmpRawRssiString = null
          } else {
            _tmpRawRssiString = _stmt.getText(_columnIndexOfRawRssiString)
          }
          val _tmpMatchedProductName: String?
          if (_stmt.isNull(_columnIndexOfMatchedProductName)) {
            _tmpMatchedProductName = null
          } else {
            _tmpMatchedProductName = _stmt.getText(_columnIndexOfMatchedProductName)
          }
          val _tmpLastSeenAtMillis: Long
          _tmpLastSeenAtMillis = _stmt.getLong(_columnIndexOfLastSeenAtMillis)
          val _tmpTargetEpc: String?
          if (_stmt.isNull(_columnIndexOfTargetEpc)) {
            _tmpTargetEpc = null
          } else {
            _tmpTargetEpc = _stmt.getText(_columnIndexOfTargetEpc)
          }
          _item = DetectedTagEntity(_tmpEpc,_tmpRssiPercent,_tmpRawRssiString,_tmpMatchedProductName,_tmpLastSeenAtMillis,_tmpTargetEpc)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A DELETE without WHERE removes every row; a single step() runs it, since the statement returns
   * no rows. The write transaction makes the clear all or nothing, and it wakes any
   * getAllTargetsFlow collectors.
   */
  public override suspend fun clearAllTargets() {
    val _sql: String = "DELETE FROM search_targets"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same pattern as clearAllTargets, applied to detected_tags; getAllDetectedTagsFlow collectors
   * then receive an empty list.
   */
  public override suspend fun clearAllDetectedTags() {
    val _sql: String = "DELETE FROM detected_tags"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Empty because every bound or read column is a String, Int or Long, which Room maps directly
     * without type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
