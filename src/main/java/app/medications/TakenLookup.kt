/*
 * Finds a scheduler's taken entry that falls on a given calendar date, with parallel versions for
 * the care-database and home-feed models. Each search scans the entries from the last one
 * backwards. It returns the first entry whose takenAt parses, in the clock's zone, to that date.
 */
package app.medications

import app.time.Clock
import com.melmenex.myhealth.models.caredb.MedicationSchedulerTaken
import com.melmenex.myhealth.models.caredb.MedicationStatementScheduler
import com.melmenex.myhealth.models.showboat.HomeFeedMedicationSchedulerItem
import com.melmenex.myhealth.models.showboat.HomeFeedMedicationTaken
import com.melmenex.myhealth.util.parseDateTimeInZoneOrNull
import org.threeten.bp.LocalDate

// Latest taken entry whose time falls on the given date
fun findTakenOn(scheduler: MedicationStatementScheduler, date: LocalDate, tardis: Clock): MedicationSchedulerTaken? {
  // A null takens list returns null at once; an empty one skips the loop.
  val takens = scheduler.takens ?: return null
  var index = takens.size
  // The post-decrement visits indices from size-1 down to 0, so a size of 3 checks 2, 1, 0.
  while (index-- > 0) {
    val current = takens[index]
    if (isTakenOn(current, date, tardis)) return current
  }
  return null
}

fun findHomeFeedTakenOn(scheduler: HomeFeedMedicationSchedulerItem, date: LocalDate, tardis: Clock): HomeFeedMedicationTaken? {
  val takens = scheduler.takens
  var index = takens.size
  while (index-- > 0) {
    val current = takens[index]
    if (isHomeFeedTakenOn(current, date, tardis)) return current
  }
  return null
}

fun isTakenOn(taken: MedicationSchedulerTaken, date: LocalDate, tardis: Clock): Boolean {
  val takenDt = taken.takenAt.parseDateTimeInZoneOrNull(tardis)
  // An unparseable takenAt gives null, which compares as false.
  return takenDt?.toLocalDate()?.isEqual(date) == true
}

fun isHomeFeedTakenOn(taken: HomeFeedMedicationTaken, date: LocalDate, tardis: Clock): Boolean {
  val takenDt = taken.takenAt.parseDateTimeInZoneOrNull(tardis)
  return takenDt?.toLocalDate()?.isEqual(date) == true
}
