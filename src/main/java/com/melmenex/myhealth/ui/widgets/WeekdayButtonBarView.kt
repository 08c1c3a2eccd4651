/*
 * Shows a row of seven weekday buttons marking which days are selected. Unless skipDate is set, it
 * also shows each date's day of month in the current week and marks today. The constructor reads
 * skipDate from attributes, passes it to every child button and routes each button's click to a
 * handler that sends that DayOfWeek to the listener from setClickListener. Clicks do not change
 * selectedDays; the caller must assign it. Assigning a different selectedDays or startOfWeek
 * redraws every button through updateButtons.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.melmenex.myhealth.util.atStartOfWeek
import com.centivo.participant.R
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import org.threeten.bp.DayOfWeek
import app.main.AppThemeAttrs
import org.threeten.bp.LocalDate

class WeekdayButtonBarView(
    context: Context,
    attrs: AttributeSet? = null
) : FlexboxLayout(context, attrs) {

    /**
     * Set by setClickListener and invoked by notifyDayClicked; when it is null, clicks are
     * ignored.
     */
    private var selectionListener: ((DayOfWeek) -> Unit)? = null

    /**
     * Defaults to today's weekday alone. Assigning a value equal to the current one skips the
     * redraw.
     */
    var selectedDays: Collection<DayOfWeek> = listOf(LocalDate.now().dayOfWeek)
        set(value) {
            if (field != value) {
                field = value
                updateButtons()
            }
        }

    /**
     * The first date of the displayed week. Assigning an equal date skips the redraw.
     */
    var startOfWeek: LocalDate = LocalDate.now().atStartOfWeek()
        set(value) {
            if (field != value) {
                field = value
                updateButtons()
            }
        }

    /**
     * Set only in init. It decides both the children's layout mode and whether updateButtons
     * writes dates.
     */
    private var skipDate = false

    fun setClickListener(listener: (DayOfWeek) -> Unit) {
        selectionListener = listener
    }

    init {
        inflate(context, R.layout.weekday_button_bar_view, this)

        if (attrs != null) {
            // Index 0 of the styleable is read as the skipDate flag.
            val array = context.obtainStyledAttributes(attrs, AppThemeAttrs.WeekdayButtonBarView)
            skipDate = array.getBoolean(0, false)
            array.recycle()
        } else {
            skipDate = false
            // Space-between justification is applied only when the view is built without
            // attributes. A view inflated from XML keeps its XML setting.
            justifyContent = JustifyContent.SPACE_BETWEEN
        }

        // Every child gets the same skipDate, so all seven buttons use one layout mode.
        sundayWeekdayButtonView?.let {
            it.skipDate = skipDate
            it.setOnClickListener(::onSundayClicked)
        }
        mondayWeekdayButtonView?.let {
            it.skipDate = skipDate
            it.setOnClickListener(::onMondayClicked)
        }
        tuesdayWeekdayButtonView?.let {
            it.skipDate = skipDate
            it.setOnClickListener(::onTuesdayClicked)
        }
        wednesdayWeekdayButtonView?.let {
            it.skipDate = skipDate
            it.setOnClickListener(::onWednesdayClicked)
        }
        thursdayWeekdayButtonView?.let {
            it.skipDate = skipDate
            it.setOnClickListener(::onThursdayClicked)
        }
        fridayWeekdayButtonView?.let {
            it.skipDate = skipDate
            it.setOnClickListener(::onFridayClicked)
        }
        saturdayWeekdayButtonView?.let {
            it.skipDate = skipDate
            it.setOnClickListener(::onSaturdayClicked)
        }

        // Draws the initial state from the default selectedDays and startOfWeek.
        updateButtons()
    }

    private fun notifyDayClicked(day: DayOfWeek) {
        selectionListener?.invoke(day)
    }

    private fun getButtonForDate(date: LocalDate): WeekdayButtonView? =
        when (date.dayOfWeek) {
            // The null arm shares Sunday's button.
            null, DayOfWeek.SUNDAY -> sundayWeekdayButtonView
            DayOfWeek.MONDAY -> mondayWeekdayButtonView
            DayOfWeek.TUESDAY -> tuesdayWeekdayButtonView
            DayOfWeek.WEDNESDAY -> wednesdayWeekdayButtonView
            DayOfWeek.THURSDAY -> thursdayWeekdayButtonView
            DayOfWeek.FRIDAY -> fridayWeekdayButtonView
            DayOfWeek.SATURDAY -> saturdayWeekdayButtonView
        }

    private fun onSundayClicked(view: View) {
        notifyDayClicked(DayOfWeek.SUNDAY)
    }

    private fun onMondayClicked(view: View) {
        notifyDayClicked(DayOfWeek.MONDAY)
    }

    private fun onTuesdayClicked(view: View) {
        notifyDayClicked(DayOfWeek.TUESDAY)
    }

    private fun onWednesdayClicked(view: View) {
        notifyDayClicked(DayOfWeek.WEDNESDAY)
    }

    private fun onThursdayClicked(view: View) {
        notifyDayClicked(DayOfWeek.THURSDAY)
    }

    private fun onFridayClicked(view: View) {
        notifyDayClicked(DayOfWeek.FRIDAY)
    }

    private fun onSaturdayClicked(view: View) {
        notifyDayClicked(DayOfWeek.SATURDAY)
    }

    private fun updateButtons() {
        var date = startOfWeek
        // Visits exactly seven dates, from startOfWeek up to but not including one week later. For
        // a week starting on Sunday the 3rd, the dates run from the 3rd to the 9th, and each one
        // reaches its button by weekday, so any start day works.
        while (date.isBefore(startOfWeek.plusWeeks(1))) {
            getButtonForDate(date)?.run {
                // Selection depends only on the weekday, not on the specific date.
                active = date.dayOfWeek in selectedDays
                // In skipDate mode the date text and the today flag are left untouched.
                if (!this@WeekdayButtonBarView.skipDate) {
                    dateOfMonth = date.dayOfMonth.toString()
                    today = date.isEqual(LocalDate.now())
                }
            }
            date = date.plusDays(1)
        }
    }

    /**
     * Each getter searches the view tree on every access and returns null if the id is absent.
     */
    private val sundayWeekdayButtonView: WeekdayButtonView?
        get() = findViewById(R.id.sunday)

    private val mondayWeekdayButtonView: WeekdayButtonView?
        get() = findViewById(R.id.monday)

    private val tuesdayWeekdayButtonView: WeekdayButtonView?
        get() = findViewById(R.id.tuesday)

    private val wednesdayWeekdayButtonView: WeekdayButtonView?
        get() = findViewById(R.id.wednesday)

    private val thursdayWeekdayButtonView: WeekdayButtonView?
        get() = findViewById(R.id.thursday)

    private val fridayWeekdayButtonView: WeekdayButtonView?
        get() = findViewById(R.id.friday)

    private val saturdayWeekdayButtonView: WeekdayButtonView?
        get() = findViewById(R.id.saturday)
}
