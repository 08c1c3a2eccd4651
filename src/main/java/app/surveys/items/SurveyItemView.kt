/*
 * Inflates a survey row's layout into a vertical, full-width LinearLayout and fills its views from
 * a SurveyItem. The action button's click listener is set once at construction and forwards to
 * whichever listener was given last, so rebinding a recycled row only needs a new callback.
 */
package app.surveys.items

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

/**
 * A survey row; view type 0 is the loading placeholder, any other type the survey itself.
 */
class SurveyItemView(parent: ViewGroup, viewType: Int) : LinearLayout(parent.context), ItemBinder<SurveyItem> {

    /**
     * Each getter searches the children on every read, and an id the inflated layout lacks, or a
     * view of another type, gives null, which setItem then skips.
     */
    private val titleTextView: BetterTextView?
        get() = findViewById<View>(R.id.surveyItemTitle) as? BetterTextView
    private val descriptionTextView: BetterTextView?
        get() = findViewById<View>(R.id.surveyItemDescription) as? BetterTextView
    private val programTextView: BetterTextView?
        get() = findViewById<View>(R.id.surveyItemProgram) as? BetterTextView
    private val startedTextView: BetterTextView?
        get() = findViewById<View>(R.id.surveyItemStarted) as? BetterTextView
    private val actionButton: ButtonView?
        get() = findViewById<View>(R.id.surveyItemAction) as? ButtonView

    /**
     * Null until set, so a tap before then does nothing.
     */
    private var actionListener: (() -> Unit)? = null

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Inflation has to come before the next line, which needs the button to exist among the
        // children.
        View.inflate(context, if (viewType == 0) R.layout.survey_item_skeleton else R.layout.survey_item, this)
        actionButton?.setOnClickListener { actionListener?.invoke() }
    }

    fun setOnActionClickListener(listener: () -> Unit) {
        actionListener = listener
    }

    override fun setItem(item: SurveyItem) {
        titleTextView?.text = item.title
        descriptionTextView.setTextOrHide(item.description)
        programTextView.setTextOrHide(item.program)
        startedTextView?.setVisible(item.actionExpanded)
        actionButton?.let {
            it.text = item.actionText
            it.setVisible(item.retakeable)
        }
    }
}
