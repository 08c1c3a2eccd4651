/*
 * Resolves string resources through per-locale override dictionaries, kept in memory and saved as
 * "<locale>.json" in the app's files directory. The constructor loads the current locale's file if
 * present. localize prefers an override over the packaged string, then fills placeholders.
 * setOverrides keeps map and file in step.
 */
package com.melmenex.myhealth.util

import android.content.Context
import com.melmenex.myhealth.models.common.BuildInfo
import com.melmenex.myhealth.models.common.LocaleInfo
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.util.HashMap
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal class LocalizedStrings(
    private val context: Context,
    private val localeInfo: LocaleInfo,
    private val buildInfo: BuildInfo
) : Localizer {

    /**
     * Maps locale to a dictionary from resource entry name to text; lookups read only the entry
     * for localeInfo.locale.
     */
    private val translations: MutableMap<String, Map<String, String>> = HashMap()

    init {
        // Attempt to load any existing overrides
        val locale = localeInfo.locale
        val fileName = "$locale.json"
        val file = File(context.filesDir, fileName)
        if (file.exists()) {
            loadTranslations(locale, file)
        }
    }

    private fun resolveString(id: Int): String {
        val locale = localeInfo.locale
        val resourceKey = getResourceKey(id)
        return translations[locale]?.get(resourceKey) ?: context.resources.getString(id)
    }

    /**
     * Turns "<appId>:string/welcome" into "welcome". If the resource's package differs from
     * buildInfo.appId, the full name is used as the key.
     */
    private fun getResourceKey(id: Int): String {
        val resourceName = context.resources.getResourceName(id)
        return resourceName.replace("${buildInfo.appId}:string/", "")
    }

    private fun loadTranslations(locale: String, file: File) {
        val parser = JsonParser()
        // The file is parsed again below; this result is not used
        val json = InputStreamReader(FileInputStream(file), Charset.forName("utf-8")).use { parser.parse(it) } as? JsonObject
        val dictionary = HashMap<String, String>()
        // Malformed JSON, or non-primitive values such as nested objects, make this throw, and
        // because init calls it, the constructor throws too.
        val response = InputStreamReader(FileInputStream(file), Charset.forName("utf-8")).use { parser.parse(it) }
        (response as? JsonObject)?.entrySet()?.forEach { (key, value) ->
            dictionary[key] = value.asString
        }
        translations[locale] = dictionary
    }

    private fun saveTranslations(locale: String, file: File) {
        val bundle = JsonObject().apply {
            translations[locale]?.forEach { (key, value) ->
                addProperty(key, value)
            }
        }
        file.writeText(bundle.toString())
    }

    /**
     * Each "{name}" is replaced in override-map order, so "Hello {user}" with user mapped to
     * "there" gives "Hello there". Unmatched placeholders stay as written.
     */
    override fun localize(id: Int, overrides: Map<String, String>?): String {
        var str = resolveString(id)
        overrides?.let {
            it.forEach { (name, value) ->
                str = str.replace("{$name}", value)
            }
        }
        return str
    }

    /**
     * A locale other than the current one is stored and saved, but lookups and the constructor use
     * only the current locale.
     */
    override fun setOverrides(locale: String, overrides: Map<String, String>?) {
        if (overrides == null) {
            translations.remove(locale)
            File(context.filesDir, "$locale.json").delete()
        } else {
            translations[locale] = overrides
            saveTranslations(locale, File(context.filesDir, "$locale.json"))
        }
    }

}
