/*
 * Turns five CategoryView tiles from feeling_entry_view into a score picker. A tap calls the
 * single registered listener with a fixed score: 10 for great, 5 for good, 0 for okay, -5 for poor
 * and -10 for awful. Taps made before setSelectionListener is called are ignored.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.centivo.participant.R

class FeelingEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(
    context,
    attrs
) {

    /**
     * Holds one listener only, and each call to setSelectionListener replaces the previous one.
     */
    private var selectionListener: ((Int) -> Unit)? = null

    private var greatCategoryView: CategoryView? = null
    private var goodCategoryView: CategoryView? = null
    private var okayCategoryView: CategoryView? = null
    private var poorCategoryView: CategoryView? = null
    private var awfulCategoryView: CategoryView? = null

    init {
        inflate(context, R.layout.feeling_entry_view, this)
        greatCategoryView = findViewById<View>(R.id.feelingEntryViewGreat) as? CategoryView
        // Each click handler reads the listener at tap time, so a listener set after init still
        // receives later taps.
        greatCategoryView?.setOnClickListener {
            selectionListener?.invoke(10)
        }
        goodCategoryView = findViewById<View>(R.id.feelingEntryViewGood) as? CategoryView
        goodCategoryView?.setOnClickListener {
            selectionListener?.invoke(5)
        }
        okayCategoryView = findViewById<View>(R.id.feelingEntryViewOkay) as? CategoryView
        okayCategoryView?.setOnClickListener {
            selectionListener?.invoke(0)
        }
        poorCategoryView = findViewById<View>(R.id.feelingEntryViewPoor) as? CategoryView
        poorCategoryView?.setOnClickListener {
            selectionListener?.invoke(-5)
        }
        awfulCategoryView = findViewById<View>(R.id.feelingEntryViewAwful) as? CategoryView
        awfulCategoryView?.setOnClickListener {
            selectionListener?.invoke(-10)
        }
    }

    fun setSelectionListener(listener: (Int) -> Unit) {
        selectionListener = listener
    }
}
