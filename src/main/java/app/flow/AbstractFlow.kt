/*
 * collect is final, so subclasses supply only flowCollect; collect wraps the collector with the
 * current coroutine context and releases the wrapper in finally, even when collection throws or is
 * cancelled.
 */
package app.flow

import coroutines.SafeCollector
import kotlin.coroutines.coroutineContext

internal abstract class AbstractFlow<T> : Flow<T> {
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector<T>(collector, coroutineContext)
        try {
            flowCollect(safeCollector)
        } finally {
            safeCollector.releaseIntercepted()
        }
    }

    public abstract suspend fun flowCollect(collector: FlowCollector<T>)
}
