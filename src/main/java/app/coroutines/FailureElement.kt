package app.coroutines

import kotlin.coroutines.CoroutineContext

// coroutine context element carrying a failure
internal class FailureElement(@JvmField val failure: Throwable?) : CoroutineContext.Element {

    override val key: CoroutineContext.Key<*> = Key

    /**
     * The companion doubles as the key, so context[FailureElement] finds this element.
     */
    companion object Key : CoroutineContext.Key<FailureElement>
}
