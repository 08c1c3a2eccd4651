package app.util

/**
 * Wraps an array in a new iterator that starts at index zero.
 */
internal fun <T> arrayIterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
