package te

import kotlin.reflect.KProperty

/**
 * Joins a one-argument function with a property read and keyed get.
 */
interface e_2<T, V> : (T) -> V, KProperty<V> {
    operator fun get(key: T): V
    fun c(): a_2<T, V>

    interface a_2<T, V> : ((T) -> V), d_2<V>
}
