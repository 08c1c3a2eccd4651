/*
 * Checks the number typed into the value dialog and decides when it may be saved. It keeps the
 * latest edit in value, shows an error and disables saving outside 0..99999.99, and records taps
 * for analytics. On save or close it sends the value, or null, to the view before closing it.
 */
package actionvalue

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.Button
import com.melmenex.myhealth.models.analytics.ButtonTap
import com.melmenex.myhealth.models.analytics.Page
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import kotlinx.coroutines.CoroutineDispatcher

class ActionValuePresenter(
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<ActionValueView>(
    dataManager,
    i18n,
    dispatcher,
    Page.ActionValueEnter
), ActionValueController {

    companion object {
        private const val MAX_VALUE = 99999.99
    }

    private var value: Double? = null

    override fun onSave() {
        recordEvent(ButtonTap(Button.Save))
        // Nothing happens while no value is held. showValue must come before close, because the
        // dialog drops its callback when it closes.
        value?.let {
            view?.showValue(it)
            value = null
            view?.close()
        }
    }

    override fun onValueChanged(value: Double?) {
        this.value = value
        // Bounds are inclusive. 99999.99 is accepted, while 100000.0 or -1.0 show the error with
        // max 99999.99. Null clears the error but still disables saving.
        if (value != null && value >= 0 && value <= MAX_VALUE) {
            view?.setError(null)
            view?.setSaveEnabled(true)
        } else {
            if (value != null) {
                view?.setError(
                    localize(
                        R.string.actionValueInputError,
                        mapOf("max" to MAX_VALUE.toString())
                    )
                )
            } else {
                view?.setError(null)
            }
            view?.setSaveEnabled(false)
        }
    }

    override fun onClose() {
        recordEvent(ButtonTap(Button.Close))
        value = null
        view?.showValue(null)
        view?.setError(null)
        view?.close()
    }

    override fun attach(view: ActionValueView) {
        super.attach(view)
        // Each attach starts from no value with saving off, whatever an earlier opening left
        // behind.
        value = null
        view.setSaveEnabled(false)
    }
}
