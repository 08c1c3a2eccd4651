/*
 * Shows weekly completion counts for five scale answers, each in its own IconListView. The
 * constructor inflates its layout into this ConstraintLayout and then pushes five integer XML
 * attributes through the count properties. Each property forwards to setCounts on its child list,
 * which it looks up by id on every access.
 */
package com.melmenex.myhealth.ui.actions.detail.completion.scale

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.IconListView
import com.centivo.participant.R

class ActionScaleWeeklyCompletionView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    init {
        // Inflation comes first so the count setters below can find their IconListView children;
        // without them each setCounts call is skipped.
        View.inflate(context, R.layout.action_scale_weekly_completion_view, this)

        // Attribute indices follow the order of R.styleable.ActionScaleWeeklyCompletionView
        context.obtainStyledAttributes(attrs, R.styleable.ActionScaleWeeklyCompletionView).apply {
            // getInt falls back to 0 when the attribute is absent, so every list still gets a
            // count. For example, a layout that sets only agreeCount to 3 passes 3 to the agree
            // list and 0 to the other four.
            agreeCount = getInt(0, 0)
            disagreeCount = getInt(1, 0)
            neutralCount = getInt(2, 0)
            stronglyAgreeCount = getInt(3, 0)
            stronglyDisagreeCount = getInt(4, 0)

            recycle()
        }
    }

    /**
     * Returns null when the id is missing or is not an IconListView, so agreeCount then reads 0
     * and ignores writes.
     */
    private fun getAgreeIconListView(): IconListView? = try {
        findViewById<View>(R.id.actionScaleWeeklyCompletionViewAgreeValues) as? IconListView
    } catch (e: ClassCastException) {
        null
    }

    private fun getDisagreeIconListView(): IconListView? = try {
        findViewById<View>(R.id.actionScaleWeeklyCompletionViewDisagreeValues) as? IconListView
    } catch (e: ClassCastException) {
        null
    }

    private fun getNeutralIconListView(): IconListView? = try {
        findViewById<View>(R.id.actionScaleWeeklyCompletionViewNeutralValues) as? IconListView
    } catch (e: ClassCastException) {
        null
    }

    private fun getStronglyAgreeIconListView(): IconListView? = try {
        findViewById<View>(R.id.actionScaleWeeklyCompletionViewStronglyAgreeValues) as? IconListView
    } catch (e: ClassCastException) {
        null
    }

    private fun getStronglyDisagreeIconListView(): IconListView? = try {
        findViewById<View>(R.id.actionScaleWeeklyCompletionViewStronglyDisagreeValues) as? IconListView
    } catch (e: ClassCastException) {
        null
    }

    /**
     * The getter reports the list's current child count, not a stored value, and gives 0 when the
     * view cannot be found.
     */
    var agreeCount: Int
        get() = getAgreeIconListView()?.childCount ?: 0
        set(value) {
            getAgreeIconListView()?.setCounts(value)
        }
    var disagreeCount: Int
        get() = getDisagreeIconListView()?.childCount ?: 0
        set(value) {
            getDisagreeIconListView()?.setCounts(value)
        }
    var neutralCount: Int
        get() = getNeutralIconListView()?.childCount ?: 0
        set(value) {
            getNeutralIconListView()?.setCounts(value)
        }
    var stronglyAgreeCount: Int
        get() = getStronglyAgreeIconListView()?.childCount ?: 0
        set(value) {
            getStronglyAgreeIconListView()?.setCounts(value)
        }
    var stronglyDisagreeCount: Int
        get() = getStronglyDisagreeIconListView()?.childCount ?: 0
        set(value) {
            getStronglyDisagreeIconListView()?.setCounts(value)
        }
}
