/*
 * Room queries and writes for the blesample table.
 */
package app.ble

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface BleDeviceRepository {
    @Query("SELECT * FROM blesample")
    suspend fun loadAll(): List<BleDevice>

    /**
     * Returns a list because address is not declared unique; a null argument matches no rows,
     * since SQL equality with NULL is never true.
     */
    @Query("SELECT * FROM blesample WHERE address = :address")
    fun findByAddress(address: String?): List<BleDevice>

    @Insert
    fun insert(sample: BleDevice)

    @Delete
    fun delete(user: BleDevice)

    @Update
    fun update(user: BleDevice)
}
