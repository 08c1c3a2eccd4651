/*
 * Runs the builder block, with the wrapped collector as receiver, on each collect call.
 */
package app.flow

internal class SafeFlow<T>(private val block: suspend FlowCollector<T>.() -> Unit) : AbstractFlow<T>() {
    override suspend fun flowCollect(collector: FlowCollector<T>) {
        collector.block()
    }
}
