/*
 * Pairs a display label, an optional secondary label and an optional icon with the non-null value
 * it selects.
 */
package app.common.data

data class SelectOption<T : Any>(val label: String, val secondaryLabel: String? = null, val icon: Int? = null,
                                 val value: T)
