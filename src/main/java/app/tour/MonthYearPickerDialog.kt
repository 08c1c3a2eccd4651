/*
 * Shows a month picker and a year picker side by side in an AlertDialog, seeded from the arguments
 * that newInstance stores. Pressing OK passes the picked year and month to the listener, and
 * cancel calls nothing. The listener lives in a field and not in the arguments, so a fragment
 * recreated by the system has none until it is set again.
 */
package app.tour

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import org.threeten.bp.LocalDate
import java.text.DateFormatSymbols

/**
 * Picks a month and a year. The month is zero-based, as in DatePickerDialog; the listener gets
 * day 1 of the chosen month and no DatePicker view.
 */
class MonthYearPickerDialog : DialogFragment() {

    private var listener: DatePickerDialog.OnDateSetListener? = null

    fun setOnDateSetListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val args = requireArguments()
        val year = args.getInt(ARG_YEAR)
        val monthPicker = NumberPicker(context).apply {
            minValue = 0
            maxValue = 11
            // Labels follow the default locale, and copyOfRange keeps 12 entries because
            // shortMonths can carry a thirteenth.
            displayedValues = DateFormatSymbols.getInstance().shortMonths.copyOfRange(0, 12)
            // A month out of range is clamped, so 14 shows as 11, which is December.
            value = args.getInt(ARG_MONTH).coerceIn(0, 11)
        }
        val yearPicker = NumberPicker(context).apply {
            // The range runs from YEARS_BACK years before the given year up to this year, or up to
            // the given year if that is later, so year 2030 in 2024 gives 1930 to 2030.
            minValue = year - YEARS_BACK
            maxValue = maxOf(year, LocalDate.now().year)
            value = year
        }
        val pickers = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(monthPicker)
            addView(yearPicker)
        }
        return AlertDialog.Builder(context)
            .setView(pickers)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener?.onDateSet(null, yearPicker.value, monthPicker.value, 1)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        private const val ARG_YEAR = "app.tour.MonthYearPickerDialog.year"
        private const val ARG_MONTH = "app.tour.MonthYearPickerDialog.month"
        private const val YEARS_BACK = 100

        fun newInstance(year: Int, month: Int) = MonthYearPickerDialog().apply {
            arguments = Bundle().apply {
                putInt(ARG_YEAR, year)
                putInt(ARG_MONTH, month)
            }
        }
    }
}
