/*
 * Builds a flow from a suspending block that emits through its collector receiver.
 */
package app.flow

public fun <T> flow(
    block: suspend FlowCollector<T>.() -> Unit,
): Flow<T> = SafeFlow(block)
