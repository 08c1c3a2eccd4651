package app.ble

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// Adds the time column to the blesample table
val migration2To3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // NOT NULL needs a default, so existing rows get an empty time.
        database.execSQL("ALTER TABLE blesample ADD COLUMN time TEXT NOT NULL DEFAULT ''")
    }
}
