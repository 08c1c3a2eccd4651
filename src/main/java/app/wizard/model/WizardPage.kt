/*
 * Holds, as an immutable value, everything one wizard page displays: analytics page, texts and
 * steps, button labels and meanings, connection and progress state, and barcode length limits.
 * Only analyticsPage must be given, and copy() derives variants.
 */
package app.wizard.model

import com.melmenex.myhealth.models.analytics.Page

data class WizardPage(
    val analyticsPage: Page,
    val animationFileName: String? = null,
    val doneButtonLabel: String? = null,
    val doneMeans: String = "done",
    val isConnected: Boolean = false,
    val isConnecting: Boolean = false,
    val isVisible: Boolean = true,
    val moreHelpSubject: String? = null,
    val nextButtonLabel: String? = null,
    val nextMeans: String = "next",
    val progress: Int? = null,
    val subtitle: String? = null,
    val step1: String? = null,
    val step2: String? = null,
    val step3: String? = null,
    val step4: String? = null,
    val step5: String? = null,
    val title: String = "",
    val requiredBarcodeLength: Int? = null,
    val minBarcodeLength: Int? = null,
    val maxBarcodeLength: Int? = null,
    val barcodeTitle: String = "",
    val barcodeHint: String = "",
    val isManualBarcodeEntry: Boolean = false
) {
    /**
     * Named companion with no members; extension functions declared on WizardPage.Defaults can be
     * called on the class name.
     */
    companion object Defaults
}
