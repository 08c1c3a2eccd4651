/*
 * Defines a RecyclerView view holder that wraps the given container view unchanged.
 */
package camera

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ContainerViewHolder internal constructor(containerView: View) : RecyclerView.ViewHolder(containerView)
