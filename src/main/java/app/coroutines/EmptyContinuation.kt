package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// shared instance of a continuation that ignores its result
internal object EmptyContinuation : Continuation<Any?> {

    override val context: CoroutineContext = EmptyCoroutineContext

    /**
     * Every result is dropped, including failures; a Throwable passed here is never rethrown.
     */
    override fun resumeWith(result: Result<Any?>) = Unit
}
