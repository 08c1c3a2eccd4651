package startup

import android.app.Application
import com.google.firebase.FirebaseApp

/**
 * The libraries' one-time setup, run by MelmenexApp after the logger is planted and before the DI
 * component is built.
 */
object AppInitializer {

    fun initialize(application: Application) {
        // FirebaseCrashlytics.getInstance() (the crash reporter, the log tree, the presenters'
        // error handlers) needs the default FirebaseApp. Its options come from the google_app_id
        // string resources; where FirebaseInitProvider already set it up this returns that app.
        // The threetenbp jar reads its zone rules from its own TZDB.dat, so it needs no setup.
        FirebaseApp.initializeApp(application)
    }
}
