/*
 * A horizontal pager of 104 week pages around the week containing today, each page a
 * WeekdayButtonBarView for one week. Position 52 maps to the current week, and each page step
 * moves one week. The selected weekday is shared by all live pages. Tapping a day or settling on
 * another page goes through selectDate, which refreshes every cached bar, sends the week start to
 * the page-change listener and sends the concrete date to the click listener.
 */
package app.tour

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.melmenex.myhealth.ui.widgets.WeekdayButtonBarView
import com.melmenex.myhealth.util.atStartOfWeek
import com.melmenex.myhealth.util.dpToPxInt
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import kotlin.math.abs

class WeekPager(context: Context, private val today: LocalDate) : ViewPager(context) {

    /**
     * Same as the primary constructor, but also registers the date listener; init has already run
     * by this point.
     */
    constructor(context: Context, today: LocalDate, onClickListener: (LocalDate) -> Unit) : this(context, today) {
        setOnClickListener(onClickListener)
    }

    private var dateClickListener: ((LocalDate) -> Unit)? = null

    private var pageChangeListener: ((LocalDate) -> Unit)? = null

    /**
     * Keyed by page position and filled in instantiateItem, then cleared in destroyItem, so it
     * holds only pages the pager currently keeps alive.
     */
    private val buttonBars = HashMap<Int, WeekdayButtonBarView>()

    /**
     * Starts at today's weekday and carries over between weeks, so swiping selects the same
     * weekday in the new week.
     */
    private var selectedDay: DayOfWeek = today.dayOfWeek

    private val internalPageListener = object : OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Do nothing.
        }

        override fun onPageSelected(position: Int) {
            // For example, moving from page 52 to 53 selects the same weekday one week later.
            val date = getWeekStartForPage(position)
            selectDate(date, selectedDay)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // Do nothing.
        }
    }

    /**
     * An overload taking a date callback; it only stores the listener in dateClickListener.
     */
    fun setOnClickListener(listener: (LocalDate) -> Unit) {
        dateClickListener = listener
    }

    fun setOnPageChangeListener(listener: (LocalDate) -> Unit) {
        pageChangeListener = listener
    }

    init {
        adapter = WeekPagerAdapter(context)
        // Page 52 is the current week; the pages around it are the weeks before and after.
        setCurrentItem(52)
        pageMargin = dpToPxInt(30)
        // Added after the initial setCurrentItem, so the starting page does not trigger
        // onPageSelected or either listener.
        addOnPageChangeListener(internalPageListener)
    }

    fun nextWeek() {
        setCurrentItem(currentItem + 1, true)
    }

    fun previousWeek() {
        setCurrentItem(currentItem - 1, true)
    }

    private fun getWeekStartForPage(position: Int): LocalDate {
        val startOfThisWeek = today.atStartOfWeek()
        // For example, position 50 gives -2, two weeks earlier; position 52 gives 0, and
        // minusWeeks(0) returns this week's start unchanged.
        val weekDifference = position - 52
        return if (weekDifference > 0) {
            startOfThisWeek.plusWeeks(weekDifference.toLong())
        } else {
            startOfThisWeek.minusWeeks(abs(weekDifference.toLong()))
        }
    }

    private fun selectDate(date: LocalDate, day: DayOfWeek) {
        selectedDay = day
        updateButtonBars()
        var d = date
        // Walks forward from the week start to the chosen weekday and finishes within seven days.
        // If the start were a Monday and day were THURSDAY, d would end three days later.
        while (d.dayOfWeek != day) {
            d = d.plusDays(1)
        }
        // The page listener receives the week start, while the click listener receives the actual
        // chosen day.
        pageChangeListener?.invoke(date)
        dateClickListener?.invoke(d)
    }

    private fun updateButtonBars() {
        // Only instantiated pages are updated; pages built later take selectedDay in
        // instantiateItem.
        buttonBars.values.forEach { it.selectedDays = setOf(selectedDay) }
    }

    inner class WeekPagerAdapter(private val context: Context) : PagerAdapter() {

        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
            buttonBars.remove(position)
        }

        override fun getCount(): Int {
            // 52 weeks before the current week, the current week at position 52, and 51 weeks
            // after it.
            return 104
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = WeekdayButtonBarView(context)
            view.startOfWeek = getWeekStartForPage(position)
            view.selectedDays = setOf(selectedDay)
            buttonBars[position] = view
            // Each bar reports its own startOfWeek, so a tap selects a day in the week shown on
            // that page.
            view.setClickListener { day -> selectDate(view.startOfWeek, day) }
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            return view == o
        }
    }

    companion object
}
