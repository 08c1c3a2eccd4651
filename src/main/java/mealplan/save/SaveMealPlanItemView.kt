/*
 * Builds one occasion's row for the save dialog: its display name above one checkbox per item.
 * Each checkbox reports toggles with the occasion name and the item id.
 */
package mealplan.save

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.util.dpToPxInt
import com.centivo.participant.R

class SaveMealPlanItemView(
    context: Context,
    item: MealPlanOccasionItem,
    onSelectionChangedListener: (occasionId: String, itemId: String, isSelected: Boolean) -> Unit)
    : ConstraintLayout(context) {

    private val nameTextView get() = findViewById<View>(R.id.saveMealPlanDialogItemName) as? BetterTextView
    private val itemsLinearLayout get() = findViewById<View>(R.id.saveMealPlanDialogItemItems) as? LinearLayout

    init {
        inflate(context, R.layout.save_meal_plan_dialog_item, this)
        nameTextView?.text = item.displayName
        val itemsLinearLayout = this.itemsLinearLayout
        if (itemsLinearLayout != null) {
            // Clears the inflated container so that only this occasion's items appear.
            itemsLinearLayout.removeAllViews()
            item.items.forEach { mealItem ->
                val checkboxView = CheckboxView(context)
                itemsLinearLayout.addView(checkboxView)
                // The box is checked before its listener is attached, matching the dialog, which
                // starts with every item selected.
                checkboxView.setChecked(true)
                val margin = checkboxView.dpToPxInt(10)
                // Layout params exist only after addView. If they are not margin params, the 10dp
                // vertical margins are skipped.
                val checkboxLayoutParams = checkboxView.layoutParams as? ViewGroup.MarginLayoutParams
                checkboxLayoutParams?.setMargins(0, margin, 0, margin)
                checkboxView.setText(mealItem.name)
                // Sends item.name rather than displayName, because the dialog keys its selection
                // map by name.
                checkboxView.setOnCheckChangeListener { _, isChecked ->
                    onSelectionChangedListener.invoke(item.name, mealItem.itemId, isChecked)
                }
            }
        }
    }
}
