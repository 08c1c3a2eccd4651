/*
 * Declares string lookup with placeholder values and per-locale override replacement.
 */
package com.melmenex.myhealth.util

interface Localizer {

    fun localize(id: Int, overrides: Map<String, String>? = null): String

    fun setOverrides(locale: String, overrides: Map<String, String>?)

}
