/*
 * Loads one organisation appointment by the id passed to attach and pushes its fields into the
 * attached view. attach stores the id and launches fetchAppointment. A successful fetch goes to
 * bindAppointment, which fills every view field and also stores the location and video channel id
 * that the two click handlers read later. A failed fetch records an ApiError and offers a retry
 * that relaunches the same fetch. Because the click handlers read fields set during binding, they
 * pass empty strings until a bind has run.
 */
package appointment.details

import app.data.DataManager
import com.melmenex.myhealth.models.analytics.ApiError
import com.melmenex.myhealth.models.caredb.OrgAppointment
import com.melmenex.myhealth.models.common.LocaleInfo
import com.melmenex.myhealth.models.common.Record
import com.melmenex.myhealth.ui.base.BasePresenter
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.formatDateTime
import com.melmenex.myhealth.util.parseServerDateTimeToLocal
import com.centivo.participant.R
import app.time.Clock
import app.time.DateFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import org.threeten.bp.Duration

class AppointmentDetailsPresenter(
    private val tardis: Clock,
    private val localeInfo: LocaleInfo,
    dataManager: DataManager,
    i18n: Localizer,
    dispatcher: CoroutineDispatcher
) : BasePresenter<AppointmentDetailsView>(dataManager, i18n, dispatcher), AppointmentDetailsActions {

	private val repository = dataManager.sessionStore.careDbApi
	/**
	 * Set from attach's params and reused by retries and by onJoinVideoClicked.
	 */
	private var appointmentId = ""
	/**
	 * Holds a channel only while the video section is shown; bindAppointment resets it to empty in
	 * every other case.
	 */
	private var videoChannelId = ""
	private var location = ""

	private suspend fun fetchAppointment() {
		runCatching { repository.getOrgAppointment(appointmentId).await() }.also { getOrgAppointmentResult ->
			if (getOrgAppointmentResult.isSuccess) {

				val appointment = getOrgAppointmentResult.getOrThrow().data
				bindAppointment(appointment)

			}

			getOrgAppointmentResult.onFailure { getOrgAppointmentFailure ->

				recordEvent(ApiError(err = getOrgAppointmentFailure))
				// The retry closure relaunches fetchAppointment with the same stored id, so each
				// failure can be retried any number of times.
				view?.showErrorMessage(message = localize(R.string.appointmentsSomethingWentWrongDetail), onRetry = {
					launch {
						fetchAppointment()
					}
				})
			}
		}
	}

	private fun bindAppointment(appointment: Record<OrgAppointment>) {

		val orgAppointment = appointment.attributes

		val locale = localeInfo.instance

		// Nothing is bound when no view is attached, and the stored location and channel id then
		// keep their earlier values.
		view?.let { appointmentDetailsView: AppointmentDetailsView ->

			val practitionerNameText = "${orgAppointment.practitioner.firstName} ${orgAppointment.practitioner.lastName}"
			appointmentDetailsView.setPractitionerName(name = practitionerNameText)

			val currentDateTime = tardis.now()
			val appointmentStartDateTime = orgAppointment.startTime.parseServerDateTimeToLocal(tardis)
			val appointmentEndDateTime = orgAppointment.endTime.parseServerDateTimeToLocal(tardis)

			// True whenever now is before the end time, which includes appointments that have not
			// started yet.
			val videoCallInProgress = currentDateTime.isBefore(appointmentEndDateTime)
			appointmentDetailsView.setInProgress(inProgress = videoCallInProgress)

			val appointmentDate = appointmentStartDateTime.formatDateTime(DateFormat.DateMedium, locale)
			appointmentDetailsView.setDateText(date = appointmentDate)

			val appointmentStartTime = appointmentStartDateTime.formatDateTime(DateFormat.TimeNoPeriod, locale)
			val appointmentEndTime = appointmentEndDateTime.formatDateTime(DateFormat.Time, locale)
			val appointmentTimeText = "$appointmentStartTime - $appointmentEndTime"
			appointmentDetailsView.setTimeText(time = appointmentTimeText)

			appointmentDetailsView.setNotes(notes = orgAppointment.patientInstruction)

			// A missing status counts as not cancelled.
			val appointmentCancelled = orgAppointment.status?.voidsAppointment == true
			appointmentDetailsView.setCancelled(cancelled = appointmentCancelled)

			location = orgAppointment.location

			when {
				location.isNotEmpty() -> {
					appointmentDetailsView.setLocationText(location = location)
					appointmentDetailsView.showLocation()
				}
				else -> {
					appointmentDetailsView.hideLocation()
				}
			}

			when {
				// The video section needs all three conditions: end time not passed, not
				// cancelled, and a channel id present.
				videoCallInProgress &&
					appointmentCancelled.not() &&
					orgAppointment.videoChannelId != null -> {

					videoChannelId = orgAppointment.videoChannelId

					var joinButtonVisible = false
					var joinButtonHint = ""

					val videoChannelJoinStart = orgAppointment.videoChannelJoinStart

					// With no join start, or one that does not parse, the button stays hidden and
					// the hint stays empty.
					if (videoChannelJoinStart != null) {
						val videoChannelJoinStartDateTime = videoChannelJoinStart.parseServerDateTimeToLocal(tardis)
						if (videoChannelJoinStartDateTime != null) {

							// The button shows once the join start is at or before now; for
							// example, join start 09:50 and now 09:50 makes it visible.
							joinButtonVisible = !videoChannelJoinStartDateTime.isAfter(currentDateTime)

							if (!joinButtonVisible) {
								// The hint counts minutes from join start to appointment start,
								// not from now; join start 09:50 and start 10:00 give 10.
								val minutesRemainingToJoin = Duration.between(videoChannelJoinStartDateTime, appointmentStartDateTime).toMinutes()
								val joinButtonHintTextArgs = mapOf("count" to minutesRemainingToJoin.toString())
								joinButtonHint = localize(R.string.appointmentDetailsJoinButtonHint, joinButtonHintTextArgs)
							}
						}
					}

					appointmentDetailsView.setJoinHint(hint = joinButtonHint)

					when {
						joinButtonVisible -> {
							appointmentDetailsView.showJoinButton()
						}
						else -> {
							appointmentDetailsView.hideJoinButton()
						}
					}

					appointmentDetailsView.showVideoSection()

				}
				else -> {
					videoChannelId = ""
					appointmentDetailsView.setJoinHint(hint = "")
					appointmentDetailsView.hideVideoSection()
				}
			}

		}

	}

	override fun onJoinVideoClicked() {
		view?.openVideoCall(
			videoChannelId = videoChannelId,
			appointmentId = appointmentId
		)
	}

	override fun onLocationClicked() {
		view?.openLocationMap(location = location)
	}

	override fun attach(view: AppointmentDetailsView, params: String?) {
		super.attach(view)
		// A null params skips the fetch and leaves the view unbound.
		params?.let { appointmentId ->
			this.appointmentId = appointmentId
			launch {
				fetchAppointment()
			}
		}
	}

}
