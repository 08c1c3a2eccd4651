package app.form

import com.melmenex.myhealth.models.common.form.FormSchema
import qc.m_2
import zf.d_2
import zf.e_2

interface FormPresenter {
    fun bind(view: FormView2, schema: FormSchema, value: m_2)
    fun updateDate(name: String, value: d_2?)
    fun updateDatetime(name: String, value: e_2?)
    fun updateNumber(name: String, value: Double?)
    fun updateString(name: String, value: String)
    fun setChangeListener(listener: (m_2) -> Unit)
    /**
     * A non-null result from this listener is shown and disables the save button.
     */
    fun setResultListener(listener: (m_2) -> FormLayout.Error?)
}
