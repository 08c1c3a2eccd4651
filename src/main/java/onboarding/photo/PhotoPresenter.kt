/*
 * Actions the photo screen forwards to its presenter: skip, submit, a pick request and a picked
 * file.
 */
package onboarding.photo

import com.melmenex.myhealth.ui.base.Presenter
import java.io.File

interface PhotoPresenter : Presenter<SelectPhotoView> {
    fun skipClicked()
    fun onPhotoSelected(photoFile: File)
    fun requestPickPhoto()
    fun submitClicked()
}
