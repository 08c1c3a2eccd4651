package lorrador

import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.ui.base.ConfirmDialogHost
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import model.EmptyBody

/**
 * Implemented by LorraDorFragment. Calling showForm again replaces the form already shown, and
 * close finishes the host activity.
 */
interface LorraDorView : InternalNameProvider, ConfirmDialogHost, ErrorHandler {
    fun showForm(title: String, schema: FormSchema, value: EmptyBody)
    fun setSaveLoading(loading: Boolean)
    fun close()
}
