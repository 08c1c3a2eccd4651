/*
 * Binds one ReminderGroup into a row. setItem pushes the days to the weekday bar and the two
 * labels to their views, and hands the times to a nested RecyclerView through TimeAdapter. Day,
 * add-time and remove clicks are wired straight to the child views. Remove-time and time-change
 * listeners are kept in fields and called from each bound time row.
 */
package app.actionreminder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.WeekdayButtonBarView
import com.centivo.participant.R
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalTime

/**
 * One reminder schedule row of the action edit screen: the days, a list of times and the buttons
 * to add a time and to remove the schedule. The time-row listeners get the row's position.
 */
class ReminderScheduleView(parent: ViewGroup, private val di: AppComponent) :
    ConstraintLayout(parent.context), ItemBinder<ReminderGroup> {

    init {
        // The row fills its parent's width and wraps its height, and the inflated layout is
        // attached into this view.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        View.inflate(context, R.layout.action_reminders_schedule_view, this)
    }

    /**
     * These are read at click time, not bind time, so a listener set after setItem still reaches
     * time rows that are already bound.
     */
    private var removeTimeListener: ((Int) -> Unit)? = null
    private var timeChangeListener: ((LocalTime, Int) -> Unit)? = null

    /**
     * Each getter looks the child up on every access. If the id is missing or the view has another
     * type, as? gives null and the setters do nothing.
     */
    private val daysView get() = findViewById<View>(R.id.actionRemindersScheduleViewDays) as? WeekdayButtonBarView
    private val daysLabelView get() = findViewById<View>(R.id.actionRemindersScheduleViewDaysLabel) as? BetterTextView
    private val removeButton get() = findViewById<View>(R.id.actionRemindersScheduleViewRemove) as? ImageButton
    private val addTimeButton get() = findViewById<View>(R.id.actionRemindersScheduleViewAddTime) as? ButtonView
    private val timesView get() = findViewById<View>(R.id.actionRemindersScheduleViewTimes) as? RecyclerView

    fun setOnDayClickedListener(listener: (DayOfWeek) -> Unit) {
        daysView?.setClickListener { day -> listener(day) }
    }

    fun setOnAddTimeClickListener(listener: () -> Unit) {
        addTimeButton?.setOnClickListener { listener() }
    }

    fun setOnRemoveListener(listener: () -> Unit) {
        removeButton?.setOnClickListener { listener() }
    }

    fun setOnRemoveTimeListener(listener: (Int) -> Unit) {
        removeTimeListener = listener
    }

    fun setOnTimeChangeListener(listener: (LocalTime, Int) -> Unit) {
        timeChangeListener = listener
    }

    override fun setItem(item: ReminderGroup) {
        // toList hands the bar a copy, so later edits to the group's mutable list do not reach it
        // until the next setItem.
        daysView?.selectedDays = item.days.toList()
        daysLabelView?.text = item.recurrenceLabel
        addTimeButton?.text = item.addTimeLabel
        timesView?.apply {
            // The layout manager is created once and reused on rebinds, while each setItem
            // installs a new adapter over a snapshot of the times.
            if (layoutManager == null) layoutManager = LinearLayoutManager(context)
            adapter = TimeAdapter(item.times.toList())
        }
    }

    inner class TimeAdapter(private val times: List<ActionReminderTimeItem>) : RecyclerView.Adapter<TimeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TimeViewHolder(ActionReminderTimeItemView(parent, di))

        override fun getItemCount(): Int = times.size

        override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
            val item = times.getOrNull(position) ?: return
            holder.view.setItem(item)
            // adapterPosition is read when the click happens, so it reflects moves since binding.
            // It can be RecyclerView.NO_POSITION while the row is being removed.
            holder.view.setOnRemoveListener { removeTimeListener?.invoke(holder.adapterPosition) }
            holder.view.setOnTimeChangeListener { time -> timeChangeListener?.invoke(time, holder.adapterPosition) }
        }
    }

    class TimeViewHolder(val view: ActionReminderTimeItemView) : RecyclerView.ViewHolder(view)
}
