/*
 * Declares the two user actions the appointment details screen forwards to its presenter.
 */
package appointment.details

import com.melmenex.myhealth.ui.base.TaggedPresenter

interface AppointmentDetailsActions : TaggedPresenter<AppointmentDetailsView> {

	fun onJoinVideoClicked()
	fun onLocationClicked()

}
