/*
 * Copies a collection into an array and trusts the iterator over the reported size. If the
 * iterator yields fewer elements, the array is trimmed. If it yields more, the array grows by
 * about half each time it fills. The second variant fills the caller's array when it has room and
 * marks the end with null. Otherwise it creates a new array of the same component type.
 */
package app.util

/**
 * Shared zero-length result that the first variant returns for every empty collection.
 */
private val EMPTY = arrayOfNulls<Any?>(0)

internal fun Collection<*>.toArray(): Array<out Any?> {
    if (size == 0) return EMPTY
    val it = iterator()
    if (!it.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result

            // The array grows by about half: i = 10 gives 31 ushr 1 = 15.
            var newSize = (i * 3 + 1).ushr(1)
            // If the growth wrapped around to a value no larger than i, the size is capped just
            // below Int.MAX_VALUE. If i is already at that cap, OutOfMemoryError is thrown.
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            @Suppress("UNCHECKED_CAST")
            val tmp = (result as Array<Any?>).copyOf(newSize)
            result = tmp
        } else {
            if (!it.hasNext()) {
                @Suppress("UNCHECKED_CAST")
                val tmp = (result as Array<Any?>).copyOf(i)
                return tmp
            }
        }
    }
}

internal fun Collection<*>.toArray(array: Array<out Any?>?): Array<out Any?> {
    if (array == null) throw NullPointerException()
    val size = size
    if (size == 0) {
        // For an empty collection, the caller's array is returned with null in slot 0 to mark the
        // end.
        if (array.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            (array as Array<Any?>)[0] = null
        }
        return array
    }

    val it = iterator()
    if (!it.hasNext()) {
        if (array.isNotEmpty()) {
            @Suppress("UNCHECKED_CAST")
            (array as Array<Any?>)[0] = null
        }
        return array
    }

    // A new array keeps the component type of the given one.
    @Suppress("UNCHECKED_CAST")
    var result = if (size <= array.size) array as Array<Any?>
    else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>

    var i = 0
    while (true) {
        result[i++] = it.next()
        if (i >= result.size) {
            if (!it.hasNext()) return result

            var newSize = (i * 3 + 1).ushr(1)
            if (newSize <= i) {
                // overflow
                if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
                newSize = Int.MAX_VALUE - 2
            }
            val tmp = (result as Array<Any?>).copyOf(newSize)
            result = tmp

        } else {
            if (!it.hasNext()) {
                // When the caller's array had room, null goes after the last element instead of
                // trimming the array.
                if (result === array) {
                    @Suppress("UNCHECKED_CAST")
                    (array as Array<Any?>)[i] = null
                    return array
                }
                @Suppress("UNCHECKED_CAST")
                val tmp: Array<Any?> = (result as Array<Any?>).copyOf(i)
                return tmp
            }
        }
    }
}
