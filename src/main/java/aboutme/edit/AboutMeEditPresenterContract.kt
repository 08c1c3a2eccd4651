/*
 * Declares the user events the edit screen sends to its presenter: picking and removing a photo,
 * changes to each field, date and gender choices, and the save action.
 */
package aboutme.edit

import com.melmenex.myhealth.ui.base.Presenter
import org.threeten.bp.LocalDate
import java.io.File

interface AboutMeEditPresenterContract : Presenter<AboutMeEditView> {
    fun onPhotoClicked()
    fun onPhotoFileSelected(photoFile: File)
    fun onRemovePhotoRequested()
    fun onPreferredNameChanged(preferredName: String)
    fun onFirstNameChanged(firstName: String)
    fun onLastNameChanged(lastName: String)
    fun onDateOfBirthSelected(date: LocalDate)
    fun onGenderSelected(gender: String)
    fun onMobilePhoneChanged(mobilePhone: String)
    fun onHeaderActionClicked()
}
