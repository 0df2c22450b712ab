/*
 * Implements AppDatabase with the open delegate that creates, drops and validates the three
 * tables, the invalidation tracker that watches them, and a lazily built SearchDao. When the
 * database opens, createAllTables runs on a new file, onValidateSchema compares each live table
 * with its expected column map, and onOpen starts the invalidation tracker. The same three table
 * names appear in the create, drop, validate, tracker and clear code, so a new entity must be
 * added to all of them together.
 */
package com.example.nexusrfid.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.example.nexusrfid.data.local.dao.SearchDao
import com.example.nexusrfid.data.local.dao.SearchDao_Impl
import kotlin.reflect.KClass

@Suppress(names = ["CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first searchDao() call; lazy's default synchronized mode gives every caller the
   * same SearchDao_Impl, bound to this database.
   */
  private val _searchDao: Lazy<SearchDao> = lazy {
    SearchDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 matches the @Database version, and the first string is the same value that
    // createAllTables stores in room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1, "2dd04b9d700199695366a0d4de75ba45", "158aae18ae971330e81b89b2c20c1092") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column names, types and NOT NULL flags here must agree with the column maps in
        // onValidateSchema, or the next open fails validation. IF NOT EXISTS makes a repeated call
        // harmless.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `search_sessions` (`id` TEXT NOT NULL, `productInput` TEXT NOT NULL, `searchValue` TEXT NOT NULL, `selectedTypeKey` TEXT NOT NULL, `selectedTargetKey` TEXT NOT NULL, `readCount` INTEGER NOT NULL, `foundCount` INTEGER NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `search_targets` (`epc` TEXT NOT NULL, `kind` TEXT NOT NULL, `matchedProductName` TEXT, `lastSeenAtMillis` INTEGER, PRIMARY KEY(`epc`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `detected_tags` (`epc` TEXT NOT NULL, `rssiPercent` INTEGER NOT NULL, `rawRssiString` TEXT, `matchedProductName` TEXT, `lastSeenAtMillis` INTEGER NOT NULL, `targetEpc` TEXT, PRIMARY KEY(`epc`))")
        // room_master_table holds a single row under a fixed id, and INSERT OR REPLACE overwrites
        // that row instead of adding a second one.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2dd04b9d700199695366a0d4de75ba45')")
      }

      // Drops only the three entity tables. room_master_table stays, and its row is overwritten by
      // the INSERT OR REPLACE when the tables are created again.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `search_sessions`")
        connection.execSQL("DROP TABLE IF EXISTS `search_targets`")
        connection.execSQL("DROP TABLE IF EXISTS `detected_tags`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Starting the tracker on each open lets it report writes to the three tables named in
      // createInvalidationTracker.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes FTS sync triggers before a migration runs; the shadow table map is empty, so no
      // FTS tables are declared here.
      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection): Unit {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        // Each Column gives the name, SQL type, notNull flag and primary key position (1 for the
        // key column, 0 otherwise), and the entries must mirror the CREATE statement above.
        val _columnsSearchSessions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSearchSessions.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchSessions.put("productInput", TableInfo.Column("productInput", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchSessions.put("searchValue", TableInfo.Column("searchValue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchSessions.put("selectedTypeKey", TableInfo.Column("selectedTypeKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchSessions.put("selectedTargetKey", TableInfo.Column("selectedTargetKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchSessions.put("readCount", TableInfo.Column("readCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchSessions.put("foundCount", TableInfo.Column("foundCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchSessions.put("lastUpdated", TableInfo.Column("lastUpdated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSearchSessions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSearchSessions: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSearchSessions: TableInfo = TableInfo("search_sessions", _columnsSearchSessions, _foreignKeysSearchSessions, _indicesSearchSessions)
        // read() loads the table's current columns, foreign keys and indices from the open
        // connection. The first mismatch returns at once with an expected/found message, so any
        // later tables are not checked.
        val _existingSearchSessions: TableInfo = read(connection, "search_sessions")
        if (!_infoSearchSessions.equals(_existingSearchSessions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |search_sessions(com.example.nexusrfid.data.local.entities.SearchSessionEntity).
              | Expected:
              |""".trimMargin() + _infoSearchSessions + """
              | Found:
              |""".trimMargin() + _existingSearchSessions)
        }
        val _columnsSearchTargets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSearchTargets.put("epc", TableInfo.Column("epc", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchTargets.put("kind", TableInfo.Column("kind", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Nullable entity fields map to notNull false, so a target row may have no matched product
        // name and no last seen time.
        _columnsSearchTargets.put("matchedProductName", TableInfo.Column("matchedProductName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSearchTargets.put("lastSeenAtMillis", TableInfo.Column("lastSeenAtMillis", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSearchTargets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSearchTargets: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSearchTargets: TableInfo = TableInfo("search_targets", _columnsSearchTargets, _foreignKeysSearchTargets, _indicesSearchTargets)
        val _existingSearchTargets: TableInfo = read(connection, "search_targets")
        if (!_infoSearchTargets.equals(_existingSearchTargets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |search_targets(com.example.nexusrfid.data.local.entities.TagTargetEntity).
              | Expected:
              |""".trimMargin() + _infoSearchTargets + """
              | Found:
              |""".trimMargin() + _existingSearchTargets)
        }
        val _columnsDetectedTags: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDetectedTags.put("epc", TableInfo.Column("epc", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDetectedTags.put("rssiPercent", TableInfo.Column("rssiPercent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDetectedTags.put("rawRssiString", TableInfo.Column("rawRssiString", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDetectedTags.put("matchedProductName", TableInfo.Column("matchedProductName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Unlike the column with the same name in search_targets, this lastSeenAtMillis is NOT
        // NULL, so every detected tag row must carry a time.
        _columnsDetectedTags.put("lastSeenAtMillis", TableInfo.Column("lastSeenAtMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDetectedTags.put("targetEpc", TableInfo.Column("targetEpc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDetectedTags: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDetectedTags: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDetectedTags: TableInfo = TableInfo("detected_tags", _columnsDetectedTags, _foreignKeysDetectedTags, _indicesDetectedTags)
        val _existingDetectedTags: TableInfo = read(connection, "detected_tags")
        if (!_infoDetectedTags.equals(_existingDetectedTags)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |detected_tags(com.example.nexusrfid.data.local.entities.DetectedTagEntity).
              | Expected:
              |""".trimMargin() + _infoDetectedTags + """
              | Found:
              |""".trimMargin() + _existingDetectedTags)
        }
        // Reached only when all three tables match their expected shape.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because there are no FTS shadow tables and no views, so the tracker
    // watches only the three named tables.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "search_sessions", "search_targets", "detected_tags")
  }

  public override fun clearAllTables() {
    // The false flag matches the absence of foreign keys; every foreign key set built during
    // validation is empty.
    super.performClear(false, "search_sessions", "search_targets", "detected_tags")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Registers the converter classes that SearchDao_Impl reports as required, keyed by the DAO
    // interface.
    _typeConvertersMap.put(SearchDao::class, SearchDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared, so a version change depends on the destructive fallback
   * set in AppDatabase.getDatabase.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room has no automatic migration steps to apply between versions.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Reading value builds the DAO on first use and returns the same instance afterwards.
   */
  public override fun searchDao(): SearchDao = _searchDao.value
}
