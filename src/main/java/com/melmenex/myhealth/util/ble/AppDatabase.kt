package com.melmenex.myhealth.util.ble

import androidx.room.RoomDatabase
import app.ble.BleDeviceRepository

/**
 * bleDao is abstract here and is supplied by the concrete database subclass.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract val bleDao: BleDeviceRepository
}
