/*
 * Exposes the generated R.styleable arrays under one object, so views can read their attributes
 * through AppThemeAttrs instead of R. Each property is a getter, so the object stores nothing of
 * its own. The two theme arrays are read by attribute index, so any change to the attribute order
 * of those styleables moves the meaning of those indexes.
 */
package app.main

import com.centivo.participant.R

/**
 * The styleables the views read: the two theme styleables, whose attributes are read by index
 * (getThemeColor(AppThemeAttrs.BaseAppTheme, 30)), and each custom view's own attributes.
 */
object AppThemeAttrs {
    /**
     * Theme styleables whose entries are looked up by index rather than through named attribute
     * constants.
     */
    val BaseAppTheme: IntArray get() = R.styleable.BaseAppTheme
    val AppTheme: IntArray get() = R.styleable.AppTheme

    val ActionTypeCardView: IntArray get() = R.styleable.ActionTypeCardView
    val ActionTypeView: IntArray get() = R.styleable.ActionTypeView
    val AttributeView: IntArray get() = R.styleable.AttributeView
    val BetterScrollView: IntArray get() = R.styleable.BetterScrollView
    val BetterTextView: IntArray get() = R.styleable.BetterTextView
    val ButtonView: IntArray get() = R.styleable.ButtonView
    val CardButtonView: IntArray get() = R.styleable.CardButtonView
    val HeaderView: IntArray get() = R.styleable.HeaderView
    val IconButtonView: IntArray get() = R.styleable.IconButtonView
    val IconListView: IntArray get() = R.styleable.IconListView
    val KeyValueView: IntArray get() = R.styleable.KeyValueView
    val MoreItemView: IntArray get() = R.styleable.MoreItemView
    val NavIconView: IntArray get() = R.styleable.NavIconView
    val PagerView: IntArray get() = R.styleable.PagerView
    val PillView: IntArray get() = R.styleable.PillView
    val SearchInputView: IntArray get() = R.styleable.SearchInputView
    val SelectInputView: IntArray get() = R.styleable.SelectInputView
    val WeekdayButtonBarView: IntArray get() = R.styleable.WeekdayButtonBarView
    val WeekdayButtonView: IntArray get() = R.styleable.WeekdayButtonView
    /**
     * These two names do not match their styleables: maxHeightRecyclerView reads
     * MaxHeightRecyclerView and textInputViewStyleable reads TextInputView.
     */
    val maxHeightRecyclerView: IntArray get() = R.styleable.MaxHeightRecyclerView
    val textInputViewStyleable: IntArray get() = R.styleable.TextInputView
}
