/*
 * Renders one meal-plan occasion: its name, either a calorie total or a sub-calories line with an
 * add button, a list of nutrition items and an optional time-consumed field. The init block
 * inflates the layout and sets up the list and time input once, and setItem binds an occasion and
 * can run again to rebind. User actions go to the MealPlanItemListener. The add button reports the
 * occasion name, a tap on an item reports the occasion name and the item position, and a time edit
 * reports the name and the new time.
 */
package app.ui.mealplan

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextOrRender
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import events.AnalyticsEvent
import events.NutritionItemView
import mealplan.save.MealPlanItemListener
import mealplan.save.MealPlanOccasionItem

class OccasionView(context: Context, di: AppComponent, private val listener: MealPlanItemListener) : ConstraintLayout(context), ItemBinder<MealPlanOccasionItem> {

    init {
        // Inflating into this layout must come first, since every id lookup below depends on it.
        inflate(context, R.layout.meal_plan_occasion_view, this)

        itemsRecyclerView?.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(context)
            // The divider is added once here. Adding it in setItem would stack another divider on
            // every rebind.
            recycler.addItemDecoration(DividerDecoration(context))
        }

        timeConsumedTextInputView?.let { timeView ->
            timeView.injectDependencies(di)
            timeView.label = di.getLocalizer().localize(R.string.nutritionMealDetailsTimeConsumedLabel)
        }
    }

    /**
     * The primary constructor and its init block run first, so the views already exist when
     * setItem binds them.
     */
    constructor(context: Context, di: AppComponent, item: MealPlanOccasionItem, listener: MealPlanItemListener) : this(context, di, listener) {
        setItem(item)
    }

    private val addImageButton: ImageButton?
        get() = try { findViewById(R.id.mealPlanOccasionViewAdd) } catch (e: ClassCastException) { null }

    private val caloriesIconImageView: ImageView?
        get() = try { findViewById(R.id.mealPlanOccasionViewCalorieIcon) } catch (e: ClassCastException) { null }

    private val caloriesTextView: BetterTextView?
        get() = try { findViewById(R.id.mealPlanOccasionViewCalories) } catch (e: ClassCastException) { null }

    private val itemsRecyclerView: RecyclerView?
        get() = try { findViewById(R.id.mealPlanOccasionViewItems) } catch (e: ClassCastException) { null }

    private val nameTextView: BetterTextView?
        get() = try { findViewById(R.id.mealPlanOccasionViewName) } catch (e: ClassCastException) { null }

    private val subCaloriesTextView: BetterTextView?
        get() = try { findViewById(R.id.mealPlanOccasionViewCaloriesSub) } catch (e: ClassCastException) { null }

    private val timeConsumedTextInputView: TextInputView?
        get() = try { findViewById(R.id.mealPlanOccasionViewTimeConsumed) } catch (e: ClassCastException) { null }

    override fun setItem(item: MealPlanOccasionItem) {
        nameTextView?.text = item.displayName

        // The listener is replaced on each bind and captures the current item's name.
        addImageButton?.setOnClickListener {
            listener.onNameChanged(item.name)
        }

        // With calories null and subCalories set, the icon and total hide, and the sub line and
        // add button show. With both null, the add button hides too. With calories set, only the
        // icon and total show.
        if (item.calories == null) {
            caloriesIconImageView?.hideView()
            caloriesTextView?.hideView()
            subCaloriesTextView?.showView()
            subCaloriesTextView?.setTextOrRender(item.subCalories)
            addImageButton?.setVisible(item.subCalories != null)
        } else {
            caloriesIconImageView?.showView()
            caloriesTextView?.showView()
            caloriesTextView?.setTextOrRender(item.calories)
            subCaloriesTextView?.hideView()
            addImageButton?.hideView()
        }

        itemsRecyclerView?.let { recycler ->
            recycler.adapter = OccasionItemsAdapter(context, item.name, item.items, listener)
            recycler.adapter?.notifyDataSetChanged()
        }

        timeConsumedTextInputView?.let { timeView ->
            timeView.time = item.time
            // Time edits are reported with the occasion name, so the listener can tell which
            // occasion changed.
            timeView.setOnTimeChangeListener { time ->
                listener.onTimeChanged(item.name, time)
            }
            // The field is hidden when the occasion has no time.
            timeView.setVisible(item.time != null)
        }
    }

    inner class OccasionItemsAdapter(
        private val context: Context,
        private val occasion: String,
        private val items: List<AnalyticsEvent.Item>,
        private val listener: MealPlanItemListener
    ) : androidx.recyclerview.widget.RecyclerView.Adapter<OccasionItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OccasionItemViewHolder {
            val itemView = NutritionItemView(context)
            itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return OccasionItemViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: OccasionItemViewHolder, position: Int) {
            // getOrNull skips positions outside the list, leaving such rows unbound.
            items.getOrNull(position)?.let { item ->
                holder.view.setItem(item)
                holder.view.setOnClickListener {
                    // adapterPosition is read at click time, so it reflects the row's current
                    // place. RecyclerView gives -1 if the holder has been removed.
                    listener.onCaloriesChanged(occasion, holder.adapterPosition)
                }
            }
        }

        override fun getItemCount(): Int = items.size
    }

    /**
     * Holds a typed reference to the row's NutritionItemView so binding can call setItem on it.
     */
    class OccasionItemViewHolder(val view: NutritionItemView) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view)
}
