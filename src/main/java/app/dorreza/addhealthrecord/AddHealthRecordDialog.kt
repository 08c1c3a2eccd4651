/*
 * Hosts the add-reading form inside a borderless, non-cancelable dialog and relays its events to
 * the presenter. `onCreate` injects the presenter, inflates the layout and attaches it with the
 * chart type. The presenter then calls `showForm` to build the form. Cancel, save, value-change
 * and validation callbacks from the form go back to the presenter, and it ends the dialog through
 * `closeDialog`. `onStop` detaches the presenter.
 */
package app.dorreza.addhealthrecord

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.centivo.participant.R
import app.form.FormView2
import com.google.gson.JsonObject
import android.os.Bundle

class AddHealthRecordDialog(
  private val baseActivity: BaseActivity,
  private val chartType: String,
  private val onRecordAdded: () -> Unit
) : AlertDialog(baseActivity), AddHealthRecordView {

  lateinit var injectedPresenter: AddHealthRecordPresenter

  // Null until the presenter has been injected.
  private val presenter: AddHealthRecordPresenterContract?
    get() = when {
      ::injectedPresenter.isInitialized -> injectedPresenter
      else -> null
    }

  private var formView: FormView2? = null

  override fun setSaveLoading(show: Boolean) {
    formView?.setSaveLoading(show)
  }

  override fun closeDialog(saved: Boolean) {
    dismiss()
    // Only a successful save runs `onRecordAdded`. Cancel and a failed load pass false, so they
    // just dismiss.
    if (saved) {
      onRecordAdded()
    }
  }

  private val titleView: BetterTextView?
    get() = findViewById<View>(R.id.addHealthRecordDialogTitle) as? BetterTextView
  private fun localize(resId: Int, dict: Map<String, String>? = null): String {
    return baseActivity.localize(resId, dict)
  }

  private val formWrapper: FrameLayout?
    get() = findViewById<View>(R.id.addHealthRecordDialogFormWrapper) as? FrameLayout
  override fun showForm(title: String, schema: FormSchema, value: JsonObject) {
    titleView?.text = title

    formWrapper?.let {
      // Clearing first makes a second `showForm` call replace the form instead of stacking another
      // one under it.
      it.removeAllViews()

      it.addView(
        FormView2(
          baseActivity,
          baseActivity.di,
          schema,
          value,
          localize(R.string.cancelButton),
          localize(R.string.saveButton),
          chartType == "SleepAnalysis"
        ).apply {
          setOnCancelClickListener {
            presenter?.cancelClicked()
          }
          setOnSaveClickListener {
            presenter?.saveClicked()
          }
          setOnValueChangeListener {
            presenter?.updateValue(it)
          }
          setAdditionalValidationListener { value ->
            presenter?.validateValue(value)
          }

          // `setSaveLoading` reaches the form only through this reference, so it does nothing
          // before the form exists.
          formView = this
        }
      )
    }
  }

  override fun showGenericError(errorContext: String) {
    baseActivity.showGenericError(errorContext)
  }

  override val internalName: String get() {
    return this::class.java.name
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // Injection must come before `attach`. Otherwise the `presenter` getter returns null and the
    // safe call skips attaching, so no form ever loads.
    baseActivity.di.injectAddHealthRecordDialog(this)

    setContentView(R.layout.add_health_record_dialog)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setCancelable(false)

    presenter?.attach(this, chartType)
  }

  override fun onStop() {
    super.onStop()
    presenter?.detach()
  }
}
