/*
 * Builds and checks the SQLite schema behind AppDatabase and serves BleDevice rows through a
 * hand-written BleDeviceRepository. createOpenHelper wraps a RoomOpenHelper delegate that creates,
 * drops and validates the single blesample table and stamps the schema with IDENTITY_HASH. The
 * repository class binds entity fields to fixed SQL statements and reads rows back by column name.
 * Writes go through Room's insertion and deletion adapters inside a transaction. Reads use pooled
 * RoomSQLiteQuery statements that are released after each query.
 */
package com.melmenex.myhealth.util.ble

import android.database.Cursor
import androidx.room.DatabaseConfiguration
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomMasterTable
import androidx.room.RoomOpenHelper
import androidx.room.RoomSQLiteQuery
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.SupportSQLiteStatement
import app.ble.BleDevice
import app.ble.BleDeviceRepository

/**
 * The class Room.databaseBuilder loads for AppDatabase ("AppDatabase_Impl"). The build runs no
 * Room annotation processor, so this holds what it would generate for version 3: the blesample
 * table of BleDevice and the queries of BleDeviceRepository.
 */
class AppDatabase_Impl : AppDatabase() {

    private val dao by lazy { BleDeviceRepository_Impl(this) }

    override val bleDao: BleDeviceRepository
        get() = dao

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The 3 is the schema version this delegate reports to RoomOpenHelper when it decides
        // whether to create or migrate the database.
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(3) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // The column names, types and NOT NULL flags here must stay in step with the
                // expected TableInfo in onValidateSchema, or validation fails on open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `blesample` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `address` TEXT NOT NULL, `type` TEXT NOT NULL, `sequence` INTEGER NOT NULL, `last_data` TEXT NOT NULL, `time` TEXT NOT NULL)")
                db.execSQL(RoomMasterTable.CREATE_QUERY)
                // Stores IDENTITY_HASH in room_master_table, so later opens can compare it with
                // the hash passed to RoomOpenHelper.
                db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH))
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `blesample`")
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // mDatabase is set first, because the invalidation tracker and the open callbacks
                // both work on the open database.
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Every column is declared not null with no default. Only id gets primary-key
                // position 1; every other column gets 0.
                fun column(name: String, type: String, pk: Int = 0) =
                    name to TableInfo.Column(name, type, true, pk, null, TableInfo.CREATED_FROM_ENTITY)
                // No foreign keys and no indices are expected, so adding either one to the real
                // table would make validation fail.
                val expected = TableInfo("blesample", mapOf(
                    column("id", "INTEGER", 1), column("address", "TEXT"), column("type", "TEXT"),
                    column("sequence", "INTEGER"), column("last_data", "TEXT"), column("time", "TEXT")
                ), emptySet(), emptySet())
                val existing = TableInfo.read(db, "blesample")
                // A mismatch does not throw here. It returns the expected and found layouts in the
                // message.
                return if (expected == existing) RoomOpenHelper.ValidationResult(true, null)
                else RoomOpenHelper.ValidationResult(false, "blesample(app.ble.BleDevice).\n Expected:\n$expected\n Found:\n$existing")
            }
        }, IDENTITY_HASH, IDENTITY_HASH)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, HashMap(), HashMap(), "blesample")

    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `blesample`")
            setTransactionSuccessful()
        } finally {
            // endTransaction runs in finally, so a failed DELETE is rolled back. The WAL
            // checkpoint and the VACUUM check run either way.
            endTransaction()
            db.query("PRAGMA wal_checkpoint(FULL)").close()
            // SQLite cannot VACUUM inside a transaction, so the step is skipped while an outer
            // transaction is still open.
            if (!db.inTransaction()) db.execSQL("VACUUM")
        }
    }

    private companion object {
        /**
         * Written when the database is created and compared on every open. It fills both the
         * identity hash slot and the legacy hash slot of RoomOpenHelper.
         */
        const val IDENTITY_HASH = "6b1f3c0e2a9d4e58b7c1a0f4d2e9b3c7"
    }
}

private class BleDeviceRepository_Impl(private val db: RoomDatabase) : BleDeviceRepository {

    /**
     * INSERT OR ABORT makes a conflicting row fail the statement instead of replacing the existing
     * row.
     */
    private val insertion = object : EntityInsertionAdapter<BleDevice>(db) {
        // nullif gives id 0 a new row id, as @PrimaryKey(autoGenerate = true) asks.
        override fun createQuery() =
            "INSERT OR ABORT INTO `blesample` (`id`,`address`,`type`,`sequence`,`last_data`,`time`) VALUES (nullif(?, 0),?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: BleDevice) = bindAll(statement, entity)
    }

    private val deletion = object : EntityDeletionOrUpdateAdapter<BleDevice>(db) {
        override fun createQuery() = "DELETE FROM `blesample` WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: BleDevice) =
            statement.bindLong(1, entity.id.toLong())
    }

    private val updating = object : EntityDeletionOrUpdateAdapter<BleDevice>(db) {
        override fun createQuery() =
            "UPDATE OR ABORT `blesample` SET `id` = ?,`address` = ?,`type` = ?,`sequence` = ?,`last_data` = ?,`time` = ? WHERE `id` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: BleDevice) {
            bindAll(statement, entity)
            // Parameter 7 is the id in the WHERE clause, after the six SET values that bindAll
            // binds. The id column is rewritten with the same value.
            statement.bindLong(7, entity.id.toLong())
        }
    }

    /**
     * Binding order 1 to 6 follows the column list of the INSERT and UPDATE statements.
     */
    private fun bindAll(statement: SupportSQLiteStatement, entity: BleDevice) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindString(2, entity.address)
        statement.bindString(3, entity.type)
        statement.bindLong(4, entity.sequence.toLong())
        statement.bindString(5, entity.lastData)
        statement.bindString(6, entity.time)
    }

    override suspend fun loadAll(): List<BleDevice> = select("SELECT * FROM blesample", emptyArray())

    /**
     * A null address binds NULL, and address = NULL is never true in SQL, so a null address
     * returns an empty list.
     */
    override fun findByAddress(address: String?): List<BleDevice> =
        select("SELECT * FROM blesample WHERE address = ?", arrayOf(address))

    override fun insert(sample: BleDevice) = inTransaction { insertion.insert(sample) }

    override fun delete(user: BleDevice) = inTransaction { deletion.handle(user) }

    override fun update(user: BleDevice) = inTransaction { updating.handle(user) }

    /**
     * If block throws, setTransactionSuccessful is skipped, and endTransaction in finally rolls
     * the write back.
     */
    private fun inTransaction(block: () -> Unit) {
        db.beginTransaction()
        try {
            block()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    private fun select(sql: String, args: Array<String?>): List<BleDevice> {
        val statement = RoomSQLiteQuery.acquire(sql, args.size)
        // SQL parameters are numbered from 1, hence i + 1. A null argument binds NULL rather than
        // a string.
        args.forEachIndexed { i, arg -> if (arg == null) statement.bindNull(i + 1) else statement.bindString(i + 1, arg) }
        val cursor: Cursor = query(db, statement, false, null)
        try {
            // Column indices are looked up once per query. A missing column throws before any row
            // is read.
            val id = getColumnIndexOrThrow(cursor, "id")
            val address = getColumnIndexOrThrow(cursor, "address")
            val type = getColumnIndexOrThrow(cursor, "type")
            val sequence = getColumnIndexOrThrow(cursor, "sequence")
            val lastData = getColumnIndexOrThrow(cursor, "last_data")
            val time = getColumnIndexOrThrow(cursor, "time")
            val result = ArrayList<BleDevice>(cursor.count)
            while (cursor.moveToNext()) {
                // The arguments follow the order of the BleDevice constructor: id, address, type,
                // sequence, last data, time.
                result.add(BleDevice(cursor.getInt(id), cursor.getString(address), cursor.getString(type),
                    cursor.getInt(sequence), cursor.getString(lastData), cursor.getString(time)))
            }
            return result
        } finally {
            // The cursor is closed before the statement goes back to Room's pool, on success and
            // on failure alike.
            cursor.close()
            statement.release()
        }
    }
}
