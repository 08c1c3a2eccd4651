/*
 * Every getter reads Locale.getDefault() on each access, so values follow later changes to the
 * default locale instead of being fixed at construction.
 */
package com.melmenex.myhealth.models.common

import java.util.Locale

class LocaleInformation: LocaleInfo {
    override val lang: String
        get() = Locale.getDefault().language

    override val locale: String
        get() = Locale.getDefault().toString()

    override val instance: Locale
        get() = Locale.getDefault()
}
