/*
 * Inflates a five-option agreement scale of icon buttons and turns a tap on any of them into a
 * string callback. The init block wires each button through setup with a fixed scale value. A
 * click puts that button into its loading state and passes the value to the listener given to
 * setSelectionListener, and clearLoading later resets every button. Buttons are looked up by id on
 * each access rather than cached.
 */
package com.melmenex.myhealth.ui.actions.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.IconButtonView
import com.centivo.participant.R

class ActionScaleEntryView(
    context: Context,
    attrs: AttributeSet,
) : ConstraintLayout(context, attrs) {

    /**
     * Null until setSelectionListener is called; taps before then still show loading but report
     * nothing.
     */
    private var selectionListener: ((String) -> Unit)? = null

    init {
        // Inflation must come first, since every button getter below searches this view's children
        // by id.
        inflate(context, R.layout.action_scale_entry_view, this)

        // A button missing from the layout, or of another type, yields null and is simply left
        // unwired.
        stronglyAgreeIconButtonView?.apply {
            setup(this, "strongly-agree")
        }
        agreeIconButtonView?.apply {
            setup(this, "agree")
        }
        neutralIconButtonView?.apply {
            setup(this, "neutral")
        }
        disagreeIconButtonView?.apply {
            setup(this, "disagree")
        }
        stronglyDisagreeIconButtonView?.apply {
            setup(this, "strongly-disagree")
        }
    }

    private fun setup(
        view: IconButtonView,
        value: String,
    ) {
        view.apply {
            // Starts each button idle so only a tapped one shows progress.
            setLoading(false)
            // Show progress on the tapped button and report its scale value
            setOnClickListener {
                setLoading(true)
                selectionListener?.invoke(value)
            }
        }
    }

    private val agreeIconButtonView: IconButtonView?
        get() = try {
            findViewById<View>(R.id.actionScaleEntryViewAgree) as? IconButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val disagreeIconButtonView: IconButtonView?
        get() = try {
            findViewById<View>(R.id.actionScaleEntryViewDisagree) as? IconButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val neutralIconButtonView: IconButtonView?
        get() = try {
            findViewById<View>(R.id.actionScaleEntryViewNeutral) as? IconButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val stronglyAgreeIconButtonView: IconButtonView?
        get() = try {
            findViewById<View>(R.id.actionScaleEntryViewStronglyAgree) as? IconButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val stronglyDisagreeIconButtonView: IconButtonView?
        get() = try {
            findViewById<View>(R.id.actionScaleEntryViewStronglyDisagree) as? IconButtonView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Replaces any earlier listener; only the latest one receives values.
     */
    fun setSelectionListener(listener: (String) -> Unit) {
        selectionListener = listener
    }

    /**
     * A tapped button stays in its loading state until this runs; it resets all five, skipping any
     * that are absent.
     */
    fun clearLoading() {
        listOf(
            stronglyAgreeIconButtonView,
            agreeIconButtonView,
            neutralIconButtonView,
            disagreeIconButtonView,
            stronglyDisagreeIconButtonView
        ).forEach { it?.setLoading(false) }
    }
}
