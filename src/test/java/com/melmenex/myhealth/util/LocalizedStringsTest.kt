/*
 * Checks which text LocalizedStrings returns for R.string.app_name. A translation set through
 * setOverrides under "en_US" replaces the resource text, and its {user}-style placeholders are
 * filled from the argument map. Without such an entry, the resource text is used. Separate
 * instances from newLocalizer show that overrides outlive the instance that set them and that a
 * null map removes them everywhere.
 */
package com.melmenex.myhealth.util

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.centivo.participant.R
import com.melmenex.myhealth.models.common.BuildInformation
import com.melmenex.myhealth.models.common.LocaleInformation
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalizedStringsTest {

    private val context: Application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so the resource text is read from the context each time a test compares against
     * it.
     */
    private val resourceText get() = context.getString(R.string.app_name)

    private fun newLocalizer(): Localizer = LocalizedStrings(context, LocaleInformation(), BuildInformation())

    @Before
    fun setUp() {
        // Pins the default locale to US, the locale the tests pair with the "en_US" key; in the
        // second test the fr_FR entry must then have no effect.
        Locale.setDefault(Locale.US)
    }

    @Test
    fun serverTranslationReplacesTheResourceString() {
        val localizer = newLocalizer()
        localizer.setOverrides("en_US", mapOf("app_name" to "Hi {user}"))

        assertEquals("Hi Ann", localizer.localize(R.string.app_name, mapOf("user" to "Ann")))
    }

    @Test
    fun withoutAServerTranslationTheResourceStringIsUsed() {
        val localizer = newLocalizer()
        localizer.setOverrides("en_US", mapOf("other_key" to "Other"))
        localizer.setOverrides("fr_FR", mapOf("app_name" to "Bonjour"))

        assertEquals(resourceText, localizer.localize(R.string.app_name))
    }

    @Test
    fun savedTranslationsAreLoadedAgainAtStartup() {
        // The first instance is dropped at once, so only stored state can carry "Saved" to the
        // second one.
        newLocalizer().setOverrides("en_US", mapOf("app_name" to "Saved"))

        assertEquals("Saved", newLocalizer().localize(R.string.app_name))
    }

    @Test
    fun nullOverridesRemoveTheTranslationFromMemoryAndDisk() {
        val localizer = newLocalizer()
        localizer.setOverrides("en_US", mapOf("app_name" to "Server"))
        localizer.setOverrides("en_US", null)

        assertEquals(resourceText, localizer.localize(R.string.app_name))
        // A fresh instance proves the removal reached storage too, not only the first instance's
        // memory.
        assertEquals(resourceText, newLocalizer().localize(R.string.app_name))
    }
}
