package app.tour

import android.app.Dialog
import android.content.Context
import com.melmenex.myhealth.util.Localizer

/**
 * Base of the app's own dialogs: a plain Dialog whose texts come from the localizer, so server
 * overrides of the strings apply.
 */
open class LoadingDialog(context: Context, private val localizer: Localizer) : Dialog(context) {

    fun localize(messageId: Int, map: Map<String, String>? = null): String = localizer.localize(messageId, map)
}
