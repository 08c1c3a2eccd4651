/*
 * Screen-level callbacks the presenter uses: show an error, mark today.
 */
package reminders

import com.melmenex.myhealth.ui.base.InternalNameProvider
import org.threeten.bp.DayOfWeek

interface RemindersView : InternalNameProvider {
  fun showError(message: String)
  fun highlightDay(day: DayOfWeek)
}
