/*
 * Per-day reminder panel the presenter drives: a title, either content or an empty state with a
 * message, and one update call for each of five time-of-day buckets.
 */
package reminders

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface ReminderDayView : InternalNameProvider {
  fun setTitle(title: String)
  fun showContent()
  fun showEmptyState()
  fun showEmptyMessage(message: String)

  /**
   * The flags default to null. For a bucket the day lacks, the presenter passes only hasActions =
   * false, leaving text empty and the other flags null.
   */
  fun updateEarlyMorning(
    text: String = "",
    hasActions: Boolean? = null,
    isEnabled: Boolean? = null,
    isMuted: Boolean? = null
  )
  fun updateMorning(
    text: String = "",
    hasActions: Boolean? = null,
    isEnabled: Boolean? = null,
    isMuted: Boolean? = null
  )
  fun updateAfternoon(
    text: String = "",
    hasActions: Boolean? = null,
    isEnabled: Boolean? = null,
    isMuted: Boolean? = null
  )
  fun updateEvening(
    text: String = "",
    hasActions: Boolean? = null,
    isEnabled: Boolean? = null,
    isMuted: Boolean? = null
  )
  fun updateLateNight(
    text: String = "",
    hasActions: Boolean? = null,
    isEnabled: Boolean? = null,
    isMuted: Boolean? = null
  )
}
