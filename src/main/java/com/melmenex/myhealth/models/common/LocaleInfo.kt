/*
 * Exposes the current language code, locale text and Locale object as one unit.
 */
package com.melmenex.myhealth.models.common

import java.util.Locale

interface LocaleInfo {
    val lang: String
    val locale: String

    val instance: Locale
}
