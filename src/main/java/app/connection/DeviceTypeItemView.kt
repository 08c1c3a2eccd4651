/*
 * Renders one row of the outer device list. The row is either a text message (view type 1) or a
 * device type header with an icon, a name and a nested list of its connection items. The owner
 * must set position to the row's type index. The nested TypeAdapter and the swipe callbacks read
 * position each time they run and pass it, together with the nested item index, to the
 * DevicePresenter. The presenter supplies counts, view types and bound data, and receives clicks
 * and dismissals.
 */
package app.connection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.SwipeToDeleteCallback
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.setImageResourceOrHide
import com.centivo.participant.R

class DeviceTypeItemView(
    private val parent: ViewGroup,
    private val viewType: Int,
    private val presenter: DevicePresenter
) : ConstraintLayout(parent.context), ItemBinder<DeviceTypeItem> {

    /**
     * Type index of the bound row. It stays at NO_POSITION (-1) until the owner assigns it, and
     * until then presenter calls receive -1 as the type index.
     */
    var position = RecyclerView.NO_POSITION

    /**
     * Kept between binds so that the next setTypeItem can detach it; it is null until the first
     * Type item is bound.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        View.inflate(context, getLayout(), this)
    }

    // View type 1 is a plain text message
    @LayoutRes
    private fun getLayout() = when (viewType) {
        1 -> R.layout.device_type_item_view_text
        else -> R.layout.device_type_item_view
    }

    /**
     * These safe-cast lookups return null when a view is absent from the inflated layout, so
     * binding a subtype whose views are missing does nothing rather than crashing.
     */
    private fun getTextMessageTextView() = findViewById<View>(R.id.deviceTypeItemViewTextMessage) as? BetterTextView

    private fun getTypeIconImageView() = findViewById<View>(R.id.deviceTypeItemViewIcon) as? ImageView

    private fun getTypeItemsRecyclerView() = findViewById<View>(R.id.deviceTypeItemViewItems) as? RecyclerView

    private fun getTypeNameTextView() = findViewById<View>(R.id.deviceTypeItemViewName) as? BetterTextView

    override fun setItem(item: DeviceTypeItem) {
        when (item) {
            is DeviceTypeItem.Text -> setTextItem(item)
            is DeviceTypeItem.Type -> setTypeItem(item)
        }
    }

    private fun setTextItem(item: DeviceTypeItem.Text) {
        getTextMessageTextView()?.text = item.message
    }

    /**
     * Only the icon and name come from item. The nested rows are fetched from the presenter by
     * position, not from item.items.
     */
    private fun setTypeItem(item: DeviceTypeItem.Type) {
        getTypeIconImageView()?.apply {
            setImageResourceOrHide(item.icon)
        }
        getTypeNameTextView()?.text = item.name
        getTypeItemsRecyclerView()?.apply {
            val context = this@DeviceTypeItemView.parent.context
            // Every bind creates a new layout manager, adapter and touch helper for the nested
            // list; the previous touch helper is detached first.
            layoutManager = LinearLayoutManager(context)
            adapter = TypeAdapter()
            itemTouchHelper?.attachToRecyclerView(null)
            // Both callbacks read position when the swipe happens, not when the row is bound, and
            // use the swiped holder's adapterPosition as the item index. Through canSwipe the
            // presenter can refuse a swipe for an individual item.
            itemTouchHelper = ItemTouchHelper(SwipeToDeleteCallback(
                context,
                canSwipe = { presenter.canMoveItem(position, it.adapterPosition) },
                onDelete = { presenter.onItemDismissed(position, it.adapterPosition) }
            )).also { it.attachToRecyclerView(this) }
        }
    }

    /**
     * [TypeAdapter] contains items for the type at [position].
     */
    class TypeViewHolder(val view: DeviceItemView) : RecyclerView.ViewHolder(view)

    inner class TypeAdapter : RecyclerView.Adapter<TypeViewHolder>() {

        /**
         * The count is requested from the presenter for this row's type index on every call.
         */
        override fun getItemCount() = presenter.getItemCount(position)

        /**
         * The parameter named position is the nested item index and shadows the outer field, so
         * the type index has to be qualified with this@DeviceTypeItemView.
         */
        override fun getItemViewType(position: Int) =
            presenter.getItemViewTypeAt(this@DeviceTypeItemView.position, position)

        override fun onBindViewHolder(holder: TypeViewHolder, position: Int) {
            presenter.bindDeviceItem(holder.view, this@DeviceTypeItemView.position, position)
            // The listener reads holder.adapterPosition at click time, so the index stays current
            // after earlier items are removed without rebinding. Each bind replaces the previous
            // listener.
            holder.view.setOnClickListener {
                presenter.onItemClicked(this@DeviceTypeItemView.position, holder.adapterPosition)
            }
            holder.view.setRippleForeground()
        }

        /**
         * The view type from getItemViewTypeAt is passed straight to DeviceItemView, so the
         * presenter decides per item which row layout gets inflated.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            TypeViewHolder(DeviceItemView(parent, viewType))
    }
}
