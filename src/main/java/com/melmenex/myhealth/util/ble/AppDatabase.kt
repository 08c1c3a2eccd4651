/*
 * Room database, schema version 3, storing BleDevice rows through bleDao; its schema is not
 * exported.
 */
package com.melmenex.myhealth.util.ble

import androidx.room.Database
import androidx.room.RoomDatabase
import app.ble.BleDevice
import app.ble.BleDeviceRepository

@Database(entities = [BleDevice::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract val bleDao: BleDeviceRepository
}
