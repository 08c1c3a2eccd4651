/*
 * Creates Android Handlers bound to a Looper, asynchronous when this is requested and the running
 * API level offers a way to do it. At initialization it tries once to build a main-looper
 * dispatcher from such a Handler.
 */
package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

object MainHandlerFactory {
  /**
   * runCatching turns any exception from the reflective Handler creation or from the construction
   * into null, so object initialization does not fail.
   */
  private val mainDispatcher: MainDispatchBase? = runCatching { HandlerContext(
      createHandler(Looper.getMainLooper(), true)) }
          .getOrNull()

  // Builds an async Handler via reflection where the platform offers one, otherwise a plain Handler.
  @JvmStatic
  fun createHandler(looper: Looper, async: Boolean): Handler {
    return when {
      !async -> Handler(looper)
      // Below API 16 an async request still gets a plain Handler.
      Build.VERSION.SDK_INT >= 16 -> {
        when {
          Build.VERSION.SDK_INT >= 28 -> {
            // From API 28 the static createAsync is invoked reflectively; the receiver is null
            // because the method is static.
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
                .invoke(null, looper) as Handler
          }
          else -> {
            // On API 16 through 27 the code looks up the three-argument constructor and passes
            // true for the async flag. If that constructor is missing, it returns a synchronous
            // Handler instead.
            val constructor: Constructor<Handler> = try {
              Handler::class.java.getDeclaredConstructor(Looper::class.java,
                  Handler.Callback::class.java,
                  Boolean::class.java)
            } catch (e: NoSuchMethodException) {
              return Handler(looper)
            }
            constructor.newInstance(looper, null, true)
          }
        }
      }
      else -> Handler(looper)
    }
  }
  @Volatile
  private var choreographer: Choreographer? = null
}
