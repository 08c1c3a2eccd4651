/*
 * Shows a legend for an agreement scale. The constructor inflates the legend layout into this
 * ConstraintLayout and then copies six string XML attributes into its properties. No property has
 * a backing field: each one reads or writes the text of one child BetterTextView, looked up by id
 * on every access, so inflation must come before any property is used.
 */
package com.melmenex.myhealth.ui.actions.detail.completion.scale

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.centivo.participant.R

class ActionScaleLegendView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    init {
        // This must run before the attribute reads below, because the setters look for their views
        // among the children this call adds; without them every value is silently dropped.
        View.inflate(context, R.layout.action_scale_legend_view, this)

        // Attribute indices follow the order of R.styleable.ActionScaleLegendView
        context.obtainStyledAttributes(attrs, R.styleable.ActionScaleLegendView).apply {
            // getString gives null when the attribute is not set in XML, and the setter then
            // passes null as the view's text.
            agree = getString(0)
            disagree = getString(1)
            neutral = getString(2)
            stronglyAgree = getString(3)
            stronglyDisagree = getString(4)
            unanswered = getString(5)

            // This comes after all six reads because a recycled TypedArray can no longer be read.
            recycle()
        }
    }

    /**
     * Returns null when the id is absent or the view is of another type, so agree then reads null
     * and ignores writes instead of throwing.
     */
    private fun getAgreeTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionScaleLegendViewAgreeValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getDisagreeTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionScaleLegendViewDisagreeValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getNeutralTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionScaleLegendViewNeutralValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getStronglyAgreeTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionScaleLegendViewStronglyAgreeValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getStronglyDisagreeTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionScaleLegendViewStronglyDisagreeValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getUnansweredTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionScaleLegendViewUnansweredValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    /**
     * Each get reads the view's current text, so it reflects any later change made to that view,
     * not just the value last set here.
     */
    var agree: String?
        get() = getAgreeTextView()?.text?.toString()
        set(value) {
            getAgreeTextView()?.text = value
        }
    var disagree: String?
        get() = getDisagreeTextView()?.text?.toString()
        set(value) {
            getDisagreeTextView()?.text = value
        }
    var neutral: String?
        get() = getNeutralTextView()?.text?.toString()
        set(value) {
            getNeutralTextView()?.text = value
        }
    var stronglyAgree: String?
        get() = getStronglyAgreeTextView()?.text?.toString()
        set(value) {
            getStronglyAgreeTextView()?.text = value
        }
    var stronglyDisagree: String?
        get() = getStronglyDisagreeTextView()?.text?.toString()
        set(value) {
            getStronglyDisagreeTextView()?.text = value
        }
    var unanswered: String?
        get() = getUnansweredTextView()?.text?.toString()
        set(value) {
            getUnansweredTextView()?.text = value
        }
}
