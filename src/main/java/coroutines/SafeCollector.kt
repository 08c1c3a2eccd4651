package coroutines

import app.flow.FlowCollector
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Wraps the collector given to collect: each value is passed on only while the flow emits from
 * the coroutine that collects it, and while that coroutine is active.
 */
class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {

    // The context of the last checked emission; a new context is checked again.
    private var lastEmissionContext: CoroutineContext? = null

    override suspend fun emit(value: T) {
        val emitContext = coroutineContext
        emitContext.ensureActive()
        if (lastEmissionContext !== emitContext) {
            check(emitContext[Job] === collectContext[Job]) {
                "Flow invariant is violated: emission from another coroutine is detected. " +
                    "Collected in $collectContext, emitted in $emitContext."
            }
            lastEmissionContext = emitContext
        }
        collector.emit(value)
    }

    /**
     * Called once collect ends; forgets the checked context.
     */
    fun releaseIntercepted() {
        lastEmissionContext = null
    }
}
