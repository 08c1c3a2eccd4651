/*
 * Prefix and suffix trimming that rejects negative counts and clamps counts past the length.
 */
package text

public fun String.drop(n: Int): String {
    require(n >= 0) { "Requested character count $n is less than zero." }
    return substring(n.coerceAtMost(length))
}

public fun String.dropLast(n: Int): String {
    require(n >= 0) { "Requested character count $n is less than zero." }
    // For example, "abc".dropLast(5) becomes take(0), giving "".
    return take((length - n).coerceAtLeast(0))
}

public fun String.take(n: Int): String {
    require(n >= 0) { "Requested character count $n is less than zero." }
    return substring(0, n.coerceAtMost(length))
}
