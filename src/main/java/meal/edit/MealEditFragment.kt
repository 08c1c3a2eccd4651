/*
 * Hosts the screen for editing one meal and implements MealEditView, so the injected presenter
 * drives its content through those callbacks while taps, name edits and received meal items are
 * forwarded to the presenter. The presenter is attached with the meal id in onResume and detached
 * in onPause. Meal items delivered by a "MealItemAdded" broadcast are parked in pendingMealItem
 * and handed over once a presenter exists, either right away or on the next resume. Every view is
 * looked up again on each access, and each lookup yields null when absent. The list adapter keeps
 * no data and asks the presenter for count and rendering.
 */
package meal.edit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.nutrition.search.NutritionSearchFragment
import com.melmenex.myhealth.models.integrator.NutritionMealItem
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.centivo.participant.R
import events.NutritionItemView
import javax.inject.Inject
import nutrition.parcel.MealItem
import androidx.core.text.util.LinkifyCompat
import android.text.util.Linkify

class MealEditFragment : ImagePickerFragment(), MealEditView {

    companion object {
        /**
         * The id is stored in the arguments and read back in onCreate, so a fragment built without
         * this keeps mealId as an empty string.
         */
        fun newInstance(mealId: String): MealEditFragment {
            return MealEditFragment().apply {
                arguments = Bundle().apply {
                    putString(Arguments.MEAL_ID, mealId)
                }
            }
        }

        private object Arguments {
            const val MEAL_ID = "com.melmenex.myhealth.ui.nutrition.meals.mealId"
        }
    }

    @Inject
    lateinit var injectedPresenter: MealEditPresenterImpl

    private var mealId = ""

    /**
     * Holds at most one received item not yet given to the presenter; a second broadcast before it
     * is pushed replaces the first.
     */
    private var pendingMealItem: NutritionMealItem? = null

    private val mealItemReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val item: MealItem? = intent?.getParcelableExtra("com.melmenex.myhealth.ui.nutrition.meals.mealItem")
            if (item != null) {
                pendingMealItem = item.toNutritionMealItem()
                // If the presenter is still null, the item stays pending until pushPendingItem
                // runs again from onResume.
                pushPendingItem()
            }
        }
    }

    // Null until the presenter has been injected.
    private val presenter: MealEditPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Each of these getters calls findViewById on every access; it returns null before the view
     * exists or after it is destroyed, and also when the id resolves to a view of another type,
     * which throws ClassCastException.
     */
    private val addButton: ButtonView?
        get() = try {
            view?.findViewById(R.id.mealEditFragmentAdd)
        } catch (t: ClassCastException) {
            null
        }

    private val attributionText: BetterTextView?
        get() = try {
            view?.findViewById(R.id.mealEditFragmentAttribution)
        } catch (t: ClassCastException) {
            null
        }

    override val headerView: HeaderView?
        get() = try {
            view?.findViewById(R.id.mealEditFragmentHeader)
        } catch (t: ClassCastException) {
            null
        }

    private val itemsList: RecyclerView?
        get() = try {
            view?.findViewById(R.id.mealEditFragmentItems)
        } catch (t: ClassCastException) {
            null
        }

    private val nameInput: TextInputView?
        get() = try {
            view?.findViewById(R.id.mealEditFragmentName)
        } catch (t: ClassCastException) {
            null
        }

    override fun close() {
        hostActivity?.popBackStackIfPossible(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.meal_edit_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When hostActivity or its di is null, injectedPresenter stays uninitialized, so presenter
        // yields null and every forwarded action becomes a no-op.
        hostActivity?.di?.injectMealEditFragment(this)
        // Registered here and unregistered in onDestroy, so items broadcast while the fragment is
        // paused under another screen are still caught.
        broadcastManager?.registerReceiver(mealItemReceiver, IntentFilter("MealItemAdded"))
        mealId = arguments?.getString(Arguments.MEAL_ID) ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header and list need a Context and are skipped without a host activity, while the
        // add button and name input are still set up.
        hostActivity?.let { context ->
            headerView?.bind(
                context,
                localize(R.string.nutritionMealEditTitle),
                localize(R.string.nutritionMealEditSaveButton)
            ) {
                presenter?.onSaveClicked()
            }

            itemsList?.apply {
                layoutManager = LinearLayoutManager(context)
                // The adapter holds no items itself; the presenter supplies count and rendering,
                // and refreshItems redraws it.
                adapter = MealItemAdapter(context)
                addItemDecoration(DividerDecoration(context))
            }
        }

        addButton?.configure(localize(R.string.nutritionMealEditAddButton)) {
            presenter?.onAddClicked()
        }

        nameInput?.apply {
            label = localize(R.string.nutritionMealEditNameLabel)
            setOnTextChangeListener {
                presenter?.onNameChanged(it)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager?.unregisterReceiver(mealItemReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with attachView in onResume, so the presenter only calls back into a resumed
        // fragment.
        presenter?.detach()
        hostActivity?.hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        presenter?.attachView(this, mealId)
        nameInput?.refocusInput()
        // Runs after attachView so an item received while paused is added to the now attached
        // presenter.
        pushPendingItem()
    }

    override fun refreshItems() {
        itemsList?.adapter?.notifyDataSetChanged()
    }

    override fun setAttribution(attribution: String) {
        attributionText?.apply {
            text = attribution
            // Links are added after the text is set, making web URLs in the attribution clickable;
            // their color is applied only when a host activity exists.
            LinkifyCompat.addLinks(this, Linkify.WEB_URLS)
            hostActivity?.let {
                setLinkTextColor(ContextCompat.getColor(it, R.color.dusk_blue))
            }
        }
    }

    override fun setName(name: String) {
        nameInput?.text = name
    }

    override fun setSaveLoading(loading: Boolean) {
        headerView?.setActionLoading(loading)
    }

    override fun showInfoDialog(mealId: String, title: String) {
        hostActivity?.replaceFragment(
            NutritionSearchFragment.newInstanceForMeal(mealId, title = title),
            transitionType = TransitionType.HORIZONTAL
        )
    }

    private fun pushPendingItem() {
        val currentPresenter = presenter ?: return
        pendingMealItem?.let {
            // Cleared before addMealItem, so the same item cannot be added twice if this runs
            // again during that call.
            pendingMealItem = null
            currentPresenter.addMealItem(it.item.id,
                it.item.name, it.servingQty, it.servingUnit, it.nutrients.calories)
        }
    }

    inner class MealItemAdapter(private val context: Context) :
        RecyclerView.Adapter<MealItemViewHolder>() {

        override fun onBindViewHolder(holder: MealItemViewHolder, position: Int) {
            presenter?.renderItem(holder.view, position)

            holder.view.setOnClickListener {
                // Reads adapterPosition at click time rather than the bound position, so the index
                // stays current after later inserts or removals.
                presenter?.onItemClick(holder.adapterPosition)
            }
        }

        /**
         * Reports zero items until the presenter is injected.
         */
        override fun getItemCount() = presenter?.count ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealItemViewHolder {
            // Rows are built in code, full width and as tall as their content.
            val view = NutritionItemView(context)
            view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)

            return MealItemViewHolder(view)
        }
    }

    class MealItemViewHolder(val view: NutritionItemView) :
        RecyclerView.ViewHolder(view)
}
