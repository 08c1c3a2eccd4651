/*
 * Fills a recycled list row from one of three AddItem kinds (chart, heading or interview) and
 * sends the row's user actions to the shared AddPresenter. setItem picks the binder for the item's
 * subtype. Views are looked up again on every access instead of being cached. A chart row builds a
 * new FormView2 each time its form is shown and wires value changes, cancel, save and extra
 * validation back to the presenter. An interview row only toggles sections and sets up two
 * buttons. Both kinds call presenter.onLoadRequested while their form is visible.
 */
package app.add

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import app.form.FormView2
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.NavIconView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setVisibleAnimated
import com.centivo.participant.R

class AddItemViewHolder(
    view: View,
    private val presenter: AddPresenter,
    private val injector: AppComponent,
) : RecyclerView.ViewHolder(view), ItemBinder<AddItem> {
    // Each lookup yields null when the view is missing or has an unexpected type
    private fun findChartIcon() = itemView.findViewById<View>(R.id.addItemChartIcon) as? NavIconView
    private fun findChartTitle() = itemView.findViewById<View>(R.id.addItemChartTitle) as? BetterTextView
    private fun findChartFormSection() = itemView.findViewById<View>(R.id.addItemChartFormSection) as? LinearLayout
    private fun findChartSaving() = itemView.findViewById<View>(R.id.addItemChartSaving) as? ProgressBar
    private fun findChartFormWrapper() = itemView.findViewById<View>(R.id.addItemChartFormWrapper) as? FrameLayout
    private fun findChartSaved() = itemView.findViewById<View>(R.id.addItemChartSaved) as? FrameLayout

    private fun findHeadingTitle() = itemView.findViewById<View>(R.id.addItemHeadingTitle) as? BetterTextView

    private fun findInterviewIcon() = itemView.findViewById<View>(R.id.addItemInterviewIcon) as? NavIconView
    private fun findInterviewTitle() = itemView.findViewById<View>(R.id.addItemInterviewTitle) as? BetterTextView
    private fun findInterviewFormSection() =
        itemView.findViewById<View>(R.id.addItemInterviewFormSection) as? LinearLayout
    private fun findInterviewQuestion() = itemView.findViewById<View>(R.id.addItemInterviewQuestion) as? BetterTextView
    private fun findInterviewSaving() = itemView.findViewById<View>(R.id.addItemInterviewSaving) as? ProgressBar
    private fun findInterviewSaved() = itemView.findViewById<View>(R.id.addItemInterviewSaved) as? FrameLayout
    private fun findInterviewCancel() = itemView.findViewById<View>(R.id.addItemInterviewCancel) as? ButtonView
    private fun findInterviewStart() = itemView.findViewById<View>(R.id.addItemInterviewStart) as? ButtonView

    /**
     * Closes the keyboard for the window this row is attached to. If the system service is not an
     * InputMethodManager, nothing happens. Every cancel, save and start handler calls this before
     * it notifies the presenter.
     */
    private fun hideSoftInput() {
        (itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(
                itemView.windowToken,
                0
            )
    }

    private fun bindChart(item: AddItem.Chart) {
        findChartIcon()?.icon = item.icon
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, which
        // would abort the whole bind.
        findChartIcon()?.setBackgroundColor(Color.parseColor(item.iconBackgroundColor))
        findChartTitle()?.text = item.title

        // GONE rather than INVISIBLE, so a hidden section takes up no layout space.
        findChartFormSection()?.visibility = if (item.formVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        findChartSaving()?.visibility = if (item.saving) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The saved indicator appears through showView with no argument but is hidden through
        // hideView with 500L.
        if (item.saved) {
            findChartSaved()?.showView()
        } else {
            findChartSaved()?.hideView(500L)
        }

        val formSchema = item.formSchema

        // A visible form with a null schema takes the else branch, so the wrapper ends up empty.
        if (item.formVisible && formSchema != null) {
            // Clears any form left from an earlier bind, so a reused row never stacks two forms.
            findChartFormWrapper()?.removeAllViews()

            // The last argument is true only when the item type is exactly "SleepAnalysis".
            val formView = FormView2(
                itemView.context,
                injector,
                formSchema,
                item.formValue,
                item.cancelLabel,
                item.saveLabel,
                item.type == "SleepAnalysis",
            )
            formView.setOnValueChangeListener { value ->
                presenter.onFormChanged(value)
            }
            formView.setOnCancelClickListener {
                hideSoftInput()
                presenter.onCancel()
            }
            // Save does not pass the form value here; the presenter is asked to refresh instead.
            formView.setOnSaveClickListener {
                hideSoftInput()
                presenter.refresh()
            }
            // Extra validation is handed to the presenter together with the item being bound and
            // the candidate value.
            formView.setAdditionalValidationListener { value ->
                presenter.createItemBinding(item, value)
            }

            findChartFormWrapper()?.apply {
                // The listener is registered before addView, so it sees the layout that the new
                // form triggers. Trace: on pass 1 passCount becomes 1 and the listener stays; on
                // pass 2 it becomes 2 and the listener removes itself. onLoadRequested therefore
                // runs on both passes.
                viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    var passCount = 0
                    override fun onGlobalLayout() {
                        passCount++
                        if (passCount > 1) {
                            viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                        presenter.onLoadRequested()
                    }
                })
                addView(formView)
            }
        } else {
            findChartFormWrapper()?.removeAllViews()
        }
    }

    private fun bindHeading(item: AddItem.Heading) {
        findHeadingTitle()?.text = item.title
    }

    private fun bindInterview(item: AddItem.Interview) {
        findInterviewIcon()?.setBackgroundColor(Color.parseColor(item.iconBackgroundColor))
        findInterviewIcon()?.icon = item.icon
        findInterviewTitle()?.text = item.title
        // Unlike the chart row, these sections change visibility with an animation.
        findInterviewFormSection()?.setVisibleAnimated(item.formVisible)

        // This runs on every bind while the form is visible, not after layout as in the chart row.
        if (item.formVisible) {
            presenter.onLoadRequested()
        }

        findInterviewQuestion()?.text = item.formQuestion
        findInterviewSaving()?.setVisibleAnimated(item.saving)

        if (item.saved) {
            findInterviewSaved()?.showView()
        } else {
            findInterviewSaved()?.hideView(500L)
        }

        // Each button gets its label plus a click action; "no" cancels and "yes" asks the
        // presenter to retry.
        findInterviewCancel()?.configure(item.noLabel) {
            hideSoftInput()
            presenter.onCancel()
        }

        findInterviewStart()?.configure(item.yesLabel) {
            hideSoftInput()
            presenter.onRetry()
        }
    }

    /**
     * The lookups are null-safe, so a binder run against a layout that lacks some of its views
     * skips those views without error.
     */
    override fun setItem(item: AddItem) {
        when (item) {
            is AddItem.Chart -> bindChart(item)
            is AddItem.Interview -> bindInterview(item)
            is AddItem.Heading -> bindHeading(item)
        }
    }
}
