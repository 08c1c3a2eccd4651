package app.coroutines

import app.flow.FlowCollector
import kotlin.coroutines.Continuation

/**
 * The cast relies on JVM suspend functions taking a trailing Continuation parameter.
 */
object EmitterProvider {

    // FlowCollector.emit as a plain function taking the continuation explicitly
    @Suppress("UNCHECKED_CAST")
    val emitFunction = FlowCollector<Any?>::emit as Function3<FlowCollector<Any?>, Any?, Continuation<Unit>, Any?>
}
