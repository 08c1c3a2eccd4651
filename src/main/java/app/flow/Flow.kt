/*
 * A source that pushes its values into a given collector, suspending while it does.
 */
package app.flow

interface Flow<out T> {
    public suspend fun collect(collector: FlowCollector<T>)
}
