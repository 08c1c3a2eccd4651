package logging

import timber.log.Timber

/**
 * The app's logging facade over Timber: MelmenexApp plants the trees, everything else logs here.
 */
object Logger {

    fun plant(tree: Timber.Tree) = Timber.plant(tree)

    fun d(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun debug(message: String, vararg args: Any?) = Timber.d(message, *args)

    fun log(message: String, vararg args: Any?) = Timber.i(message, *args)

    fun warn(message: String, vararg args: Any?) = Timber.w(message, *args)

    fun e(message: String, vararg args: Any?) = Timber.e(message, *args)

    fun error(t: Throwable, message: String? = null, vararg args: Any?) = Timber.e(t, message, *args)

    fun logError(t: Throwable) = Timber.e(t)
}
