/*
 * Receiver of flow values; as a fun interface, a lambda can serve as one.
 */
package app.flow

fun interface FlowCollector<in T> {

    public suspend fun emit(value: T)
}
