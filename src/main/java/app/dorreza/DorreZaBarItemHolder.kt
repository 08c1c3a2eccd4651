/*
 * RecyclerView holder exposing one bar item's icon and label views.
 */
package app.dorreza

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.centivo.participant.R

class DorreZaBarItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up again on every read; null if the id is missing or holds another type.
     */
    val icon: ImageView?
      get() = itemView.findViewById<View>(R.id.dorreZaBarItemIcon) as? ImageView
    val label: BetterTextView?
        get() = itemView.findViewById<View>(R.id.dorreZaBarItemLabel) as? BetterTextView
}
