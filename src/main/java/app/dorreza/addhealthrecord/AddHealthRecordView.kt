/*
 * Callbacks the presenter drives on the dialog: render the form, close with a saved flag, and
 * toggle the save button's loading state.
 */
package app.dorreza.addhealthrecord

import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.ui.base.ErrorHandler
import com.melmenex.myhealth.ui.base.InternalNameProvider
import com.google.gson.JsonObject

interface AddHealthRecordView : InternalNameProvider, ErrorHandler {
  fun showForm(title: String, schema: FormSchema, value: JsonObject)
  fun closeDialog(saved: Boolean)
  fun setSaveLoading(show: Boolean)
}
