/*
 * One displayed macro entry; every field defaults to empty, null or false.
 */
package app.macros

data class MacroValue(val isNegative: Boolean = false, val label: String = "", val unit: String? = null, val value:String = "")
