/*
 * Actions the add-reading dialog forwards: lifecycle, button clicks, value changes and extra
 * validation of form values.
 */
package app.dorreza.addhealthrecord

import app.form.FormView
import com.google.gson.JsonObject

interface AddHealthRecordPresenterContract {
  fun attach(view: AddHealthRecordView, chartType: String)
  fun detach()

  fun saveClicked()
  fun cancelClicked()
  fun updateValue(value: JsonObject)
  fun validateValue(value: JsonObject) : FormView.Error?
}
