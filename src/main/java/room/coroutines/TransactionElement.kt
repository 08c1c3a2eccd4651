/*
 * Context element holding a transaction's interceptor, which CoroutineRoomExecutor prefers over
 * Room's executors.
 */
package room.coroutines

import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

class TransactionElement(
    val transaction: ContinuationInterceptor
) : CoroutineContext.Element {

    companion object Key : CoroutineContext.Key<TransactionElement>

    override val key: CoroutineContext.Key<*>
        get() = Key
}
