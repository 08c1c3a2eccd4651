/*
 * Screen contract the appointment details presenter drives: setters for each displayed field, show
 * and hide toggles for the location, video section and join button, an error with a retry
 * callback, and two navigation calls.
 */
package appointment.details

import com.melmenex.myhealth.ui.base.InternalNameProvider

interface AppointmentDetailsView : InternalNameProvider {

	fun setCancelled(cancelled: Boolean)
	fun setPractitionerName(name: String)
	fun setInProgress(inProgress: Boolean)
	fun setLocationText(location: String)
	fun setNotes(notes: String)
	fun setTimeText(time: String)
	fun setDateText(date: String)
	fun showLocation()
	fun showJoinButton()
	fun hideJoinButton()
	fun hideLocation()
	fun showVideoSection()
	fun hideVideoSection()
	fun showErrorMessage(message: String, onRetry: () -> Unit)
	fun openLocationMap(location: String)
	fun setJoinHint(hint: String)
	fun openVideoCall(videoChannelId: String, appointmentId: String)

}
