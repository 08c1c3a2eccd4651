/*
 * Keeps one MobileNavigation per individual id in memory and mirrors the whole map to
 * navigation.json in the app's files directory. The constructor loads the file if it exists. If
 * parsing fails, the map is reset to empty and an AppError is reported through the presenter.
 * Reads come only from memory, while every put rewrites the file, so the file always holds the
 * full map.
 */
package navigation

import android.content.Context
import com.melmenex.myhealth.models.analytics.AppError
import com.melmenex.myhealth.models.showboat.MobileNavigation
import com.melmenex.myhealth.ui.base.BasePresenter
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.Charset

class NavigationStore(private val context: Context, private val presenter: BasePresenter<*>) {

    private val charset = Charset.forName("utf-8")
    private var navigationMap: NavigationMap = NavigationMap()
    private val navigationFile = File(context.filesDir, "navigation.json")
    /**
     * JSON keys use lower case with dashes, so a field such as iconName is stored as icon-name.
     */
    private val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).create()

    init {
        if (navigationFile.exists()) {
            loadNavigationMap(navigationFile)
        }
    }

    private fun loadNavigationMap(f: File) {
        try {
            // Only JsonSyntaxException is caught; an I/O error while reading escapes the
            // constructor.
            navigationMap = InputStreamReader(f.inputStream(), charset).use { gson.fromJson(it, NavigationMap::class.java) }
        } catch (e: JsonSyntaxException) {
            navigationMap = NavigationMap()
            presenter.recordEvent(AppError("NavigationFileParse", e.toString()))
        }
    }

    private fun saveNavigationMap() {
        // Overwrites the file with the whole map rather than appending.
        navigationFile.writeText(gson.toJson(navigationMap), charset)
    }

    /**
     * Returns null when no navigation was ever stored for this id.
     */
    fun getNavigation(individualId: String) = navigationMap[individualId]

    fun putNavigation(individualId: String, navigation: MobileNavigation) {
        navigationMap[individualId] = navigation
        saveNavigationMap()
    }

    /**
     * A concrete subclass lets Gson read the HashMap's type arguments from
     * NavigationMap::class.java, so values deserialize as MobileNavigation.
     */
    class NavigationMap : HashMap<String, MobileNavigation>()
}
