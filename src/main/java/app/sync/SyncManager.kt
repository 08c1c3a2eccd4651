package app.sync

import app.data.DataManager
import com.melmenex.myhealth.util.Localizer
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Held by the app's object graph; nothing in the app calls it yet, so it has no members.
 */
class SyncManager(
    private val i18n: Localizer,
    private val dataManager: DataManager,
    private val dispatcher: CoroutineDispatcher
)
