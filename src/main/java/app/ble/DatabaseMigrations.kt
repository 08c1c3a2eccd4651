package app.ble

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// Adds the time column to the ble_device table
val migration2To3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // NOT NULL needs a default, so existing rows get an empty time.
        database.execSQL("ALTER TABLE ble_device ADD COLUMN time TEXT NOT NULL DEFAULT ''")
    }
}
