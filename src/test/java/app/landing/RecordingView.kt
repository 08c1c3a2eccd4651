package app.landing

import java.lang.reflect.Proxy

/**
 * A view contract answered by a dynamic proxy that records each call as "name arg1 arg2…" and
 * returns the type's default; for the contracts with many members that a test only observes.
 */
class RecordingView<V : Any>(type: Class<V>) {
    val calls = mutableListOf<String>()
    val lastArgs = mutableMapOf<String, List<Any?>>()

    @Suppress("UNCHECKED_CAST")
    val view: V = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        when (method.name) {
            "equals" -> return@newProxyInstance proxy === args?.get(0)
            "hashCode" -> return@newProxyInstance System.identityHashCode(proxy)
            "toString" -> return@newProxyInstance "RecordingView(${type.simpleName})"
        }
        val values = args?.toList().orEmpty()
        lastArgs[method.name] = values
        calls += (listOf(method.name) + values.filter { it is String || it is Number || it is Boolean }).joinToString(" ")
        when (method.returnType) {
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as V

    fun names() = calls.map { it.substringBefore(' ') }
}
