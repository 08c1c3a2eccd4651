/*
 * A horizontal bar with a label between previous and next buttons, inflated from pager_view.
 * Callers set the label text, enable or disable each button, and register one PagerListener that
 * receives clicks from both buttons. The view keeps no paging state of its own.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.enableView
import com.centivo.participant.R
import app.main.AppThemeAttrs

class PagerView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    var text: String?
        get() = getLabelTextView()?.text?.toString()
        set(value) {
            getLabelTextView()?.text = value
        }

    init {
        inflate(context, R.layout.pager_view, this)
        setBackgroundResource(R.color.colorTransparent)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // attrs is a non-null parameter, so the attributes are always read. A missing label
        // attribute leaves the text empty.
        val attributes: TypedArray = getContext().obtainStyledAttributes(attrs, AppThemeAttrs.PagerView)
        text = attributes.getString(0)
        attributes.recycle()
    }

    private fun getLabelTextView(): BetterTextView? =
        try {
            findViewById<View>(R.id.pagerViewLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getNextImageButton(): ImageButton? =
        try {
            findViewById<View>(R.id.pagerViewNext) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    private fun getPrevImageButton(): ImageButton? =
        try {
            findViewById<View>(R.id.pagerViewPrevious) as? ImageButton
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Button state goes through enableView and disableView. Until this is called, each button
     * keeps whatever state the layout gives it.
     */
    fun setNextEnabled(value: Boolean) {
        if (value)
            getNextImageButton()?.enableView()
        else
            getNextImageButton()?.disableView()
    }

    /**
     * This takes a PagerListener, so it is an overload beside View.setOnClickListener and puts no
     * listener on the bar itself. Calling it again replaces both button listeners.
     */
    fun setOnClickListener(listener: PagerListener) {
        getNextImageButton()?.setOnClickListener { listener.onNextClick() }
        getPrevImageButton()?.setOnClickListener { listener.onPreviousClick() }
    }

    fun setPreviousEnabled(value: Boolean) {
        if (value)
            getPrevImageButton()?.enableView()
        else
            getPrevImageButton()?.disableView()
    }

    interface PagerListener {

        fun onNextClick()

        fun onPreviousClick()
    }
}
