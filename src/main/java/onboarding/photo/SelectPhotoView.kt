/*
 * Commands a presenter sends to the photo-selection screen: closing, submit state, loading,
 * picker, photo display, labels and errors.
 */
package onboarding.photo

import com.melmenex.myhealth.ui.base.InternalNameProvider
import java.io.File

interface SelectPhotoView : InternalNameProvider {
    fun close()
    fun disableSubmit()
    fun enableSubmit()
    fun setLoading(loading: Boolean)
    fun openPhotoPicker()
    fun showPhotoFile(photoFile: File)
    fun setPhoto(base64Image: String)
    fun showPhotoBorder()
    fun showEditLabel()
    fun hideSelectLabel()
    fun showError(message: String)
}
