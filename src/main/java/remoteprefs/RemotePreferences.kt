package remoteprefs

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's session preferences (tokens, ids, flags of the startup flow): the default
 * SharedPreferences file of the package.
 */
class RemotePreferences(context: Context) :
    SharedPreferences by context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
