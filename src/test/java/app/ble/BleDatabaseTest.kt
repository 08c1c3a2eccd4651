/*
 * Opens the Room AppDatabase file ble_device.db with migration2To3 and main-thread queries
 * allowed, then inserts two devices. Both are inserted with id 0, and the test expects two
 * distinct ids back. The second device's time string must be stored exactly as given.
 */
package app.ble

import android.app.Application
import androidx.room.Room
import com.melmenex.myhealth.util.ble.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The paired-device table: the keys of newly paired devices. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BleDatabaseTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * Nullable so tearDown closes the database only if open ran.
     */
    private var database: AppDatabase? = null

    private fun open(): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "ble_device.db")
            .addMigrations(migration2To3).allowMainThreadQueries().build().also { database = it }

    @After
    fun tearDown() {
        database?.close()
    }

    @Test
    fun secondPairedDeviceGetsItsOwnKey() {
        val dao = open().bleDao
        // Both rows pass id 0; the asserts below expect the database to give them different ids.
        dao.insert(BleDevice(0, "AA:BB:CC:DD:EE:01", "TS42B", 0, "", ""))
        dao.insert(BleDevice(0, "AA:BB:CC:DD:EE:02", "51-102", 0, "", "2026-3-5 9:7:0"))

        val ids = listOf("AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02").map { dao.findByAddress(it).single().id }
        assertEquals(2, ids.toSet().size)
        // The unpadded "2026-3-5 9:7:0" must come back unchanged.
        assertEquals("2026-3-5 9:7:0", dao.findByAddress("AA:BB:CC:DD:EE:02").single().time)
    }
}
