/*
 * Defines the contract between a form screen and its presenter: bind supplies the view, schema and
 * starting JSON answers, the update methods feed edits back, and two listeners observe changes and
 * can veto a result.
 */
package app.form

import com.melmenex.myhealth.models.common.form.FormSchema
import com.google.gson.JsonObject
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

interface FormPresenter {
    fun bind(view: FormView, schema: FormSchema, value: JsonObject)
    fun updateDate(name: String, value: LocalDate?)
    fun updateDatetime(name: String, value: LocalDateTime?)
    fun updateNumber(name: String, value: Double?)
    fun updateString(name: String, value: String)
    fun setChangeListener(listener: (JsonObject) -> Unit)
    fun setResultListener(listener: (JsonObject) -> FormView.Error?)
}
