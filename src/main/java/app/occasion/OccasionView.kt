/*
 * Renders one occasion as a card with a header, a list of nutrition rows and a save button.
 * setItem stores an OccasionItem and redraws the header and the visibility of each part. It then
 * makes the inner adapter rebuild, and the adapter takes its row count from item.itemCount and has
 * the presenter fill each row. Add, save, row-click and swipe events go to listeners set from
 * outside, each given the occasion name and, for rows, a position. Each listener is read only when
 * its event fires, so it can be set at any time.
 */
package app.occasion

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.devices.view.PageReadingListener
import app.main.AppThemeAttrs
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.SwipeToDeleteCallback
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeDimension
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextAndShow
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import events.NutritionItemView

class OccasionView(
    context: Context,
    private val presenter: PageReadingListener
) : MaterialCardView(context),
    ItemBinder<OccasionItem> {

    /**
     * Starts as an empty OccasionItem, so the adapter reports zero rows until setItem is called.
     */
    private var item = OccasionItem()

    init {
        View.inflate(context, R.layout.occasion_view, this)

        setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
        // Corner radius and elevation are given in dp and converted to pixels.
        radius = dpToPxInt(13).toFloat()
        elevation = dpToPxInt(5).toFloat()

        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {

            // Both horizontal margins come from a theme dimension truncated to whole pixels; top
            // and bottom margins are fixed at 10 dp.
            val sides = context.getThemeDimension(
                AppThemeAttrs.BaseAppTheme,
                57
            ).toInt()

            marginStart = sides
            marginEnd = sides
            topMargin = dpToPxInt(10)
            bottomMargin = dpToPxInt(10)
        }

        addImageButton?.setOnClickListener { notifyAddClick() }
        saveMealButtonView?.setOnClickListener { notifySaveClick() }

        itemsRecyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ItemAdapter()

            addItemDecoration(DividerDecoration(context))

            // The lambda only reports the swipe, with the occasion name and the row's adapter
            // position at swipe time; within this class the row count changes only through
            // setItem.
            val swipeHandler = SwipeToDeleteCallback(context) { viewHolder ->
                itemDeleteListener?.invoke(
                    item.name,
                    viewHolder.adapterPosition
                )
            }

            ItemTouchHelper(swipeHandler).attachToRecyclerView(
                this
            )
        }
    }

    /**
     * These listener properties are declared after init, so their null initializers run after it,
     * and a listener assigned inside init would be reset to null here.
     */
    private var itemClickListener: ((String, Int) -> Unit)? = null
    private fun notifyItemClick(name: String, position: Int) {
        itemClickListener?.invoke(name, position)
    }

    private var itemDeleteListener: ((String, Int) -> Unit)? = null

    private var addClickListener: ((String) -> Unit)? = null
    private var saveClickListener: ((String) -> Unit)? = null

    private fun notifyAddClick() {
        addClickListener?.invoke(item.name)
    }

    private fun notifySaveClick() {
        saveClickListener?.invoke(item.name)
    }

    fun setOnAddClickListener(onAddClickListener: (String) -> Unit) {
        addClickListener = onAddClickListener
    }

    fun setOnItemClickListener(onItemClickListener: (String, Int) -> Unit) {
        itemClickListener = onItemClickListener
    }

    fun setOnItemDeleteListener(onItemDeleteListener: (String, Int) -> Unit) {
        itemDeleteListener = onItemDeleteListener
    }

    fun setOnSaveClickListener(onSaveClickListener: (String) -> Unit) {
        saveClickListener = onSaveClickListener
    }

    private val addImageButton: ImageButton?
        get() = findViewById<View>(R.id.occasionViewAdd) as? ImageButton

    private val caloriesTextView: BetterTextView?
        get() = findViewById<View>(R.id.occasionViewCalories) as? BetterTextView

    private val emptyNameTextView: BetterTextView?
        get() = findViewById<View>(R.id.occasionViewEmptyName) as? BetterTextView

    private val iconImageView: ImageView?
        get() = findViewById<View>(R.id.occasionViewIcon) as? ImageView

    private val itemsBottomBorderView: View?
        get() = findViewById<View>(R.id.occasionViewItemsBottomBorder) as? View

    private val itemsTopBorderView: View?
        get() = findViewById<View>(R.id.occasionViewItemsTopBorder) as? View

    private val itemsRecyclerView: RecyclerView?
        get() = findViewById<View>(R.id.occasionViewItems) as? RecyclerView

    private val nameTextView: BetterTextView?
        get() = findViewById<View>(R.id.occasionViewName) as? BetterTextView

    private val saveMealButtonView: ButtonView?
        get() = findViewById<View>(R.id.occasionViewSaveMeal) as? ButtonView

    private fun updateView() {
        iconImageView?.setImageResource(item.icon)

        // The display name goes to exactly one of two text views, picked by whether calories is
        // empty. For example, calories "" shows it in emptyNameTextView and hides nameTextView.
        if (item.calories.isEmpty()) {
            emptyNameTextView.setTextAndShow(item.displayName)
            nameTextView?.hideView()
        } else {
            nameTextView.setTextAndShow(item.displayName)
            emptyNameTextView?.hideView()
        }

        caloriesTextView.setTextAndShow(item.calories)

        // The borders and the save button share one rule: they are shown only when itemCount is
        // above zero, so itemCount 0 hides all three.
        listOf(
            itemsTopBorderView,
            itemsBottomBorderView
        ).forEach {
            it?.isVisible = item.itemCount > 0
        }

        saveMealButtonView?.apply {
            text = item.saveButtonLabel
            isVisible = item.itemCount > 0
        }

        // Makes the adapter re-read itemCount and rebind every row, since the adapter keeps no
        // data of its own and reads the current item.
        itemsRecyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun setItem(item: OccasionItem) {
        this.item = item

        updateView()
    }

    /**
     * Keeps the row typed as NutritionItemView so binding can hand it to the presenter.
     */
    class ItemViewHolder(
        val row: NutritionItemView
    ) : RecyclerView.ViewHolder(row)

    inner class ItemAdapter :
        RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ItemViewHolder {

            // Rows are built in code rather than inflated, with full width and wrapped height.
            return ItemViewHolder(
                NutritionItemView(
                    context
                ).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        }

        override fun getItemCount(): Int {
            // The count is item.itemCount, not the size of a list; the content of each row comes
            // only from the presenter.
            return item.itemCount
        }

        override fun onBindViewHolder(
            holder: ItemViewHolder,
            position: Int
        ) {

            presenter.showResults(
                item.name,
                holder.row,
                position
            )

            // The click reads holder.adapterPosition when it fires, not the bind-time position, so
            // the reported index follows later moves of the row.
            holder.row.setOnClickListener {
                notifyItemClick(
                    item.name,
                    holder.adapterPosition
                )
            }
            holder.row.setRippleForeground()
        }
    }
}
