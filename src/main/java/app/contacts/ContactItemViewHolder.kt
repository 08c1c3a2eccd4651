/*
 * Writes a ContactItem's name and phone number into the row's two text views; the same holder
 * serves both the skeleton layout and the real contact layout.
 */
package app.contacts

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.centivo.participant.R

class ContactItemViewHolder(view: View) : RecyclerView.ViewHolder(view), ItemBinder<ContactItem> {

    private fun getNameView(): BetterTextView? =
        itemView.findViewById(R.id.contactItemName)

    private fun getPhoneNumberView(): BetterTextView? =
        itemView.findViewById(R.id.contactItemPhoneNumber)

    /**
     * A text view missing from the inflated layout is skipped rather than failing.
     */
    override fun setItem(item: ContactItem) {
        getNameView()?.text = item.name
        getPhoneNumberView()?.text = item.phoneNumber
    }
}
