/*
 * Declares what a presenter can drive on the edit screen: filling the fields, showing a photo from
 * a file or URL, toggling remove-photo, gender options, refresh, close and a timer, along with the
 * error, loading and naming roles it inherits.
 */
package aboutme.edit

import app.common.data.SelectOption
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.melmenex.myhealth.ui.base.LoadingIndicator
import org.threeten.bp.LocalDate
import java.io.File

interface AboutMeEditView : InternalNameProvider, ErrorHandler, LoadingIndicator {
    fun setPreferredName(preferredName: String)
    fun setFirstName(firstName: String)
    fun setLastName(lastName: String)
    fun setDateOfBirth(date: LocalDate?)
    fun setGender(gender: String)
    fun setMobilePhone(mobilePhone: String)
    fun showPhotoFile(photoFile: File)
    fun showPhotoUrl(url: String?)
    fun showRemovePhotoButton()
    fun hideRemovePhotoButton()
    fun setGenderOptions(options: List<SelectOption<String>>)
    fun refresh()
    fun close()
    fun startTimer(timeout: Int, onFinished: () -> Unit)
}
