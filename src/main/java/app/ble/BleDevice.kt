/*
 * Room row in blesample for one stored device. Room assigns id on insert, and the other columns
 * are plain strings plus a sequence number.
 */
package app.ble

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "blesample")
data class BleDevice(
    @PrimaryKey(autoGenerate = true) val id: Int,
    @ColumnInfo(name = "address") val address: String,
    @ColumnInfo(name = "type") var type: String,
    @ColumnInfo(name = "sequence") var sequence: Int,
    @ColumnInfo(name = "last_data") var lastData: String,
    @ColumnInfo(name = "time") var time: String
)
