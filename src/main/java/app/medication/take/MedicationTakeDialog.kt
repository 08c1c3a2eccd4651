/*
 * Shows a dialog for recording when a medication was taken, and hands the chosen time, or null on
 * cancel, to a caller-supplied callback. The init block inflates the layout, sizes it to the
 * window width less 20dp, injects the presenter and wires each button and the time input to
 * presenter calls. showDialog sets the title, stores the callback and attaches the presenter
 * before show(). The presenter then drives the widgets through the MedicationTakeView methods and
 * ends with deliverResult followed by close. Each widget lookup yields null for a missing or
 * differently typed view, so calls on absent widgets are skipped.
 */
package app.medication.take

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.melmenex.myhealth.util.setButtonTextAndClick
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import app.tour.LoadingDialog
import org.threeten.bp.LocalTime

class MedicationTakeDialog(
    private val activity: BaseActivity
) : LoadingDialog(activity, activity.di.getLocalizer()),
    MedicationTakeView {

    /**
     * Set by activity.di.injectMedicationTakeDialog in init and read only through takePresenter,
     * which returns null while it is still unset, so clicks or time edits before injection do
     * nothing.
     */
    lateinit var injectedPresenter: MedicationTakePresenter

    override val internalName: String get() = MedicationTakeDialog::class.java.name

    init {
        val contentView = layoutInflater.inflate(R.layout.medication_take_dialog, null)
        // Subtracts a 20dp total margin from the window width; the height follows the content
        // through WRAP_CONTENT.
        val dialogWidth = context.getWindowSize().width - contentView.dpToPxInt(20)
        val dialogLayoutParams = ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // A touch outside cannot close the dialog, so that route never skips the Cancel and Done
        // handlers, which call deliverResult before close.
        setCanceledOnTouchOutside(false)
        setContentView(contentView, dialogLayoutParams)

        // The click handlers below resolve the presenter when they fire, not when they are wired,
        // so they pick up whatever injection set.
        activity.di.injectMedicationTakeDialog(this)

        findCancelButton()?.configure(localize(R.string.medicationRecordTakenCancelButton)) {
            takePresenter()?.cancel()
        }

        findDoneButton()?.configure(localize(R.string.medicationRecordTakenSubmitButton)) {
            takePresenter()?.submit()
        }

        findNowButton()?.setButtonTextAndClick(localize(R.string.medicationRecordTakenNowButton)) {
            takePresenter()?.takeNow()
        }

        findOnTimeButton()?.setButtonTextAndClick(localize(R.string.medicationRecordTakenOnTimeButton)) {
            takePresenter()?.takeOnTime()
        }

        findSetTimeButton()?.setButtonTextAndClick(localize(R.string.medicationRecordTakenSetTimeButton)) {
            takePresenter()?.chooseTime()
        }

        // Edits in this input only update the presenter's selectedTime through setSelectedTime;
        // they do not refresh the time text.
        findTimeInput()?.apply {
            label = this@MedicationTakeDialog.localize(R.string.medicationRecordTakenTimeLabel)
            injectDependencies(activity.di)
            setOnTimeChangeListener { time ->
                takePresenter()?.setSelectedTime(time)
            }
        }
    }

    /**
     * Returns null when the id is absent or the view is not a ButtonView; like the other finders,
     * it repeats the lookup on every call rather than caching it.
     */
    private fun findDoneButton(): ButtonView? = try {
        findViewById<View>(R.id.medicationTakeDialogDone) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun findTimeInput(): TextInputView? = try {
        findViewById<View>(R.id.medicationTakeDialogTimeInput) as? TextInputView
    } catch (e: ClassCastException) {
        null
    }

    private fun findNowButton(): Button? = try {
        findViewById<View>(R.id.medicationTakeDialogNow) as? Button
    } catch (e: ClassCastException) {
        null
    }

    private fun findCancelButton(): ButtonView? = try {
        findViewById<View>(R.id.medicationTakeDialogCancel) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun findTimeText(): BetterTextView? = try {
        findViewById<View>(R.id.medicationTakeDialogTime) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun findTitleText(): BetterTextView? = try {
        findViewById<View>(R.id.medicationTakeDialogTitle) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun findOnTimeButton(): Button? = try {
        findViewById<View>(R.id.medicationTakeDialogOnTime) as? Button
    } catch (e: ClassCastException) {
        null
    }

    private fun findSetTimeButton(): Button? = try {
        findViewById<View>(R.id.medicationTakeDialogSetTime) as? Button
    } catch (e: ClassCastException) {
        null
    }

    // Receives the chosen time, or null when the dialog was cancelled
    private var timeListener: ((LocalTime?) -> Unit)? = null

    /**
     * Calling this again replaces the stored listener and re-runs attach, which resets the
     * selection to Take now and the time to the current clock time.
     */
    fun showDialog(title: String, initialTime: LocalTime?, listener: (time: LocalTime?) -> Unit) {
        findTitleText()?.text = title
        timeListener = listener
        takePresenter()?.attach(this, initialTime)
        show()
    }

    /**
     * Does nothing if showDialog was never called; the presenter calls this immediately before
     * close.
     */
    override fun deliverResult(time: LocalTime?) {
        timeListener?.invoke(time)
    }

    override fun showTime(time: LocalTime) {
        findTimeInput()?.time = time
    }

    /**
     * Disabling hides the input through setVisible(false) rather than greying it out.
     */
    override fun setTimeInputEnabled(enabled: Boolean) {
        findTimeInput()?.setVisible(enabled)
    }

    override fun setTakeNowSelected(selected: Boolean) {
        findNowButton()?.isSelected = selected
    }

    override fun setSetTimeSelected(selected: Boolean) {
        findSetTimeButton()?.isSelected = selected
    }

    override fun showTimeText(timeStr: String) {
        findTimeText()?.text = timeStr
    }

    override fun close() {
        dismiss()
    }

    override fun setOnTimeSelected(selected: Boolean) {
        findOnTimeButton()?.isSelected = selected
    }

    override fun setTimeLabelVisible(visible: Boolean) {
        findTimeText()?.setVisible(visible)
    }

    override fun setOnTimeButtonVisible(visible: Boolean) {
        findOnTimeButton()?.setVisible(visible)
    }

    /**
     * Null until injection has assigned injectedPresenter, which makes every caller's safe call a
     * no-op.
     */
    private fun takePresenter(): MedicationTakeActions? =
        if (::injectedPresenter.isInitialized) injectedPresenter else null
}
