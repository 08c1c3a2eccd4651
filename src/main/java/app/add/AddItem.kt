/*
 * Defines the three row kinds in the add list: a heading, a chart entry with a form schema and its
 * current JSON value, and an interview question with no and yes labels.
 */
package app.add

import androidx.annotation.DrawableRes
import com.melmenex.myhealth.models.common.form.FormSchema
import com.centivo.participant.R
import com.google.gson.JsonObject

sealed class AddItem {

    companion object

    data class Heading(
        val title: String
    ) : AddItem()

    /**
     * formValue, formVisible, saved and saving are var, so a Chart changes in place; as
     * constructor properties they also count in equals and hashCode.
     */
    data class Chart(
        val type: String = "",
        val title: String = "",
        val iconBackgroundColor: String = "#fb5e8c",
        @DrawableRes val icon: Int = R.drawable.ic_ico_generic,
        val cancelLabel: String = "",
        val saveLabel: String = "",
        val formSchema: FormSchema? = null,
        val serverUnit: String? = null,
        var formValue: JsonObject = JsonObject(),
        var formVisible: Boolean = false,
        var saved: Boolean = false,
        var saving: Boolean = false
    ) : AddItem() {
    }

    data class Interview(
        val id: String = "",
        val title: String = "",
        val iconBackgroundColor: String = "#fb5e8c",
        @DrawableRes val icon: Int = R.drawable.ic_ico_generic,
        val noLabel: String = "",
        val yesLabel: String = "",
        val formQuestion: String = "",
        var formVisible: Boolean = false,
        var saved: Boolean = false,
        var saving: Boolean = false
    ) : AddItem()

}
