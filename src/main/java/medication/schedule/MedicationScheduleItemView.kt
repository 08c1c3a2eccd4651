/*
 * Binds a MedicationScheduleItem to an inflated row: selected weekdays, the days label, the
 * add-time button text and a nested list of time rows. Day, add-time and remove clicks are
 * attached directly to the child views, so those setters need the layout inflated in init.
 * Time-row callbacks are stored in fields, and the inner adapter forwards them with the row's
 * position. Because those fields are read at event time, the time-row setters work whether they
 * are called before or after setItem.
 */
package medication.schedule

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.di.AppComponent
import app.medication.MedicationScheduleTimeItem
import app.medication.MedicationScheduleTimeItemView
import app.ui.list.ItemBinder

import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.WeekdayButtonBarView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.centivo.participant.R

import org.threeten.bp.DayOfWeek

import org.threeten.bp.LocalTime

/**
 * List code fills this row by calling setItem through ItemBinder.
 */
class MedicationScheduleItemView(parent: ViewGroup, private val di: AppComponent) :
    ConstraintLayout(parent.context), ItemBinder<MedicationScheduleItem> {

    init {
        // The height wraps its content, so the row grows with the number of time rows.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // Inflating into this makes every finder below resolve; without it, each setter and
        // setItem would find nothing.
        View.inflate(context, R.layout.medication_schedule_item_view, this)
    }


    // Listeners for the time rows, called with the row's adapter position.
    private var removeTimeListener: ((Int) -> Unit)? = null
    private var timeChangeListener: ((LocalTime, Int) -> Unit)? = null
    private var reminderChangeListener: ((Int, Boolean) -> Unit)? = null

    fun setOnDayClickedListener(listener: (DayOfWeek) -> Unit) {
        // If the view is missing or of another type, the finder returns null and the listener is
        // silently not attached.
        getDaysWeekdayButtonBar()?.setClickListener(
            listener = { day -> listener(day) }
        )
    }

    fun setOnAddTimeClickListener(listener: () -> Unit) {
        getAddTimeButtonView()?.setOnClickListener { listener() }
    }

    fun setOnRemoveListener(listener: () -> Unit) {
        getRemoveImageButton()?.setOnClickListener {
            listener()
        }
    }

    fun setOnRemoveTimeListener(listener: (Int) -> Unit) {
        this.removeTimeListener = listener
    }

    fun setOnTimeChangeListener(listener: (LocalTime, Int) -> Unit) {
        this.timeChangeListener = listener
    }

    fun setOnRemindersChangeListener(listener: (Int, Boolean) -> Unit) {
        this.reminderChangeListener = listener
    }

    override fun setItem(item: MedicationScheduleItem) {
        // toSet drops duplicate days, so a list holding MONDAY twice selects it once.
        getDaysWeekdayButtonBar()?.selectedDays = item.days.toSet()
        getDaysLabelTextView()?.text = item.daysLabel
        getAddTimeButtonView()?.text = item.addTimeLabel

        getTimesRecyclerView()?.apply {
            // A new layout manager and adapter are set on each bind, so no time rows from a
            // previous item remain.
            layoutManager = LinearLayoutManager(this@MedicationScheduleItemView.context)
            // The count check keeps a rebound row from stacking a second divider decoration.
            if (itemDecorationCount == 0) {
                addItemDecoration(DividerDecoration(this@MedicationScheduleItemView.context))
            }
            adapter = TimeAdapter(item.times)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The finder returns null when the id is absent or the view is not the expected widget.
     */
    private fun getDaysLabelTextView(): BetterTextView? = try {
        findViewById<View>(R.id.medicationScheduleItemViewDaysLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getDaysWeekdayButtonBar(): WeekdayButtonBarView? = try {
        findViewById<View>(R.id.medicationScheduleItemViewDays) as? WeekdayButtonBarView
    } catch (e: ClassCastException) {
        null
    }

    private fun getRemoveImageButton(): ImageButton? = try {
        findViewById<View>(R.id.medicationScheduleItemViewRemove) as? ImageButton
    } catch (e: ClassCastException) {
        null
    }

    private fun getAddTimeButtonView(): ButtonView? = try {
        findViewById<View>(R.id.medicationScheduleItemViewAddTime) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getTimesRecyclerView(): RecyclerView? = try {
        findViewById<View>(R.id.medicationScheduleItemViewTimes) as? RecyclerView
    } catch (e: ClassCastException) {
        null
    }

    /**
     * The adapter is inner so it can reach di and the listener fields. It reads the bound item's
     * times list without copying it.
     */
    inner class TimeAdapter(private val times: List<MedicationScheduleTimeItem>) :
        RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(view = MedicationScheduleTimeItemView(parent, di))
        }

        override fun getItemCount(): Int {
            return times.size
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // For a position outside the list, the holder keeps its earlier content and listeners.
            val item = times.elementAtOrNull(position)
            if (item != null) {
                holder.view.setItem(item = item)

                holder.view.setOnRemoveListener {
                    this@MedicationScheduleItemView.removeTimeListener?.let {
                        // adapterPosition is read at click time, so it reflects later moves. It
                        // may be RecyclerView.NO_POSITION (-1) while the row is being removed.
                        it(holder.adapterPosition)
                    }
                }

                holder.view.setOnTimeChangeListener { localTime ->
                    this@MedicationScheduleItemView.timeChangeListener?.let {
                        it(localTime, holder.adapterPosition)
                    }
                }

                holder.view.setOnRemindersChangeListener { shouldRemind ->
                    this@MedicationScheduleItemView.reminderChangeListener?.let {
                        // Here the position comes first and the flag second, the reverse of the
                        // time-change callback's order.
                        it(holder.adapterPosition, shouldRemind)
                    }
                }
            }
        }
    }

    /**
     * The holder keeps the typed view so binding can call setItem and the listener setters without
     * a cast.
     */
    class ItemViewHolder(val view: MedicationScheduleTimeItemView) : RecyclerView.ViewHolder(view)
}
