/*
 * A vertical LinearLayout that inflates better_scroll_view and sends the children declared inside
 * it into a content wrapper held by a ScrollView. When showShadows is on, top and bottom shadow
 * views track whether the content can still scroll that way. The constructor reads the gravity and
 * the shadow flag, then creates a global-layout listener and a scroll listener, both of which call
 * updateShadows. The layout listener is registered only while the view is attached: it is added in
 * onAttachedToWindow and removed in onDetachedFromWindow.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ScrollView
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import app.main.AppThemeAttrs

class BetterScrollView : LinearLayout {

    var showShadows: Boolean = false

    /**
     * This stays null unless shadows were enabled at construction and the content wrapper was
     * found. Only then do attach and detach register anything.
     */
    private var shadowLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private val bottomShadowView: View?
        get() = try {
            val view = findViewById<View>(R.id.betterScrollViewBottomShadow)
            if (view is View) view
            else null
        } catch (e: ClassCastException) { null }

    private val contentLayout: LinearLayout?
        get() = try { findViewById<View>(R.id.betterScrollViewContentWrapper) as? LinearLayout } catch (e: ClassCastException) { null }

    private val scrollView: ScrollView?
        get() = try { findViewById<View>(R.id.betterScrollViewScrollView) as? ScrollView } catch (e: ClassCastException) { null }

    private val topShadowView: View?
        get() = try {
            val view = findViewById<View>(R.id.betterScrollViewTopShadow)
            if (view is View) view
            else null
        } catch (e: ClassCastException) { null }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Inflation passes through the addView override below. The layout's own views carry the
        // listed ids, so they become direct children instead of being sent into the content
        // wrapper.
        inflate(context, R.layout.better_scroll_view, this)
        orientation = VERTICAL

        with(context.obtainStyledAttributes(attrs, AppThemeAttrs.BetterScrollView)) {
            // The gravity attribute is applied to the inner content wrapper, not to this layout.
            contentLayout?.gravity = getInt(0, 0)
            showShadows = getBoolean(1, false)
            recycle()
        }

        // The listeners are only set up here, so setting showShadows after construction has no
        // effect on them.
        if (showShadows) {
            contentLayout?.apply {
                // The listener is only created here. Registering it waits for onAttachedToWindow,
                // when the view tree observer belongs to the window.
                shadowLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateShadows() }
            }
            scrollView?.apply {
                setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
                    updateShadows()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration happens on every attach. The same listener instance is removed on detach,
        // so repeated attach and detach cycles do not pile up duplicate listeners.
        shadowLayoutListener?.let { viewTreeObserver?.addOnGlobalLayoutListener(it) }
    }

    override fun onDetachedFromWindow() {
        shadowLayoutListener?.let { viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        super.onDetachedFromWindow()
    }

    override fun addView(view: View?, index: Int, params: ViewGroup.LayoutParams?) {
        // Any child whose id is not one of the layout's own ids goes into the content wrapper with
        // its index and params unchanged. If the wrapper cannot be found, the child is not added
        // anywhere.
        when (view?.id) {
            R.id.betterScrollViewBottomShadow,
            R.id.betterScrollViewContentWrapper,
            R.id.betterScrollViewRelativeWrapper,
            R.id.betterScrollViewScrollView,
            R.id.betterScrollViewTopShadow -> super.addView(view, index, params)
            else -> contentLayout?.addView(view, index, params)
        }
    }

    private fun updateShadows() {
        scrollView?.apply {
            // Direction 1 asks whether more content lies below, and -1 whether more lies above.
            // For long content scrolled to the top, the result is down true and up false: the
            // bottom shadow shows and the top one is hidden.
            val canScrollDown = canScrollVertically(1)
            val canScrollUp = canScrollVertically(-1)
            bottomShadowView?.setVisible(canScrollDown, true)
            topShadowView?.setVisible(canScrollUp, true)
        }
    }
}
