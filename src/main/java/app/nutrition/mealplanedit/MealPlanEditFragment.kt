/*
 * Shows an editable meal plan: a name field, a list of occasion rows and an attribution line, with
 * a header save button. All data work goes to an injected presenter. onCreate injects it,
 * registers a receiver for "MealPlanItemAdded" broadcasts and reads the plan id. onResume attaches
 * the presenter and submits any pending item, and onPause detaches it. An item picked on the
 * search screen arrives by broadcast while this fragment is paused, is held in pendingItem and
 * pendingOccasion, and is saved on the next resume. View lookups return null when the view is gone
 * or has another type.
 */
package app.nutrition.mealplanedit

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
import nutrition.parcel.MealItem
import app.nutrition.search.NutritionSearchFragment
import app.ui.mealplan.OccasionView
import androidx.core.text.util.LinkifyCompat
import android.text.util.Linkify
import com.melmenex.myhealth.models.integrator.NutritionMealItem
import com.melmenex.myhealth.ui.base.BaseActivity
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.centivo.participant.R

class MealPlanEditFragment : ImagePickerFragment(), MealPlanEditView {

    /**
     * Set by mealItemReceiver and cleared by submitItem before saving, so a later resume does not
     * submit the same item again.
     */
    private var pendingItem: NutritionMealItem? = null
    private var pendingOccasion: String? = null
    /**
     * Assigned by dependency injection in onCreate. It is read only through presenterOrNull, so
     * code running before injection sees null instead of throwing.
     */
    lateinit var injectedPresenter: MealPlanEditPresenterImpl
    /**
     * Stays empty if no argument was supplied, and is passed to the presenter on every attach.
     */
    private var mealPlanId = ""

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hostActivity?.let { activity ->
            headerView?.bind(
                    activity,
                    localize(R.string.nutritionMealEditTitle),
                    localize(R.string.nutritionMealEditSaveButton)) {
                presenterOrNull()?.save()
            }

            findItemsView()?.let { itemsView ->
                itemsView.layoutManager = LinearLayoutManager(activity)
                // The adapter is set only when the presenter exists; otherwise the list has a
                // layout manager but no adapter.
                presenterOrNull()?.let {
                    itemsView.adapter = ItemAdapter(activity, it)
                }
            }
        }

        findNameInput()?.let{ input ->
            input.label = localize(R.string.nutritionMealEditNameLabel)
            input.setOnTextChangeListener {
                presenterOrNull()?.changeName(it)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Pairs with detach in onPause, so the presenter is attached exactly while the fragment is
        // resumed.
        presenterOrNull()?.attach(this, mealPlanId)
        findNameInput()?.refocusInput()
        // Runs after attach, so the presenter already has this view and the plan id when a stored
        // item is saved.
        submitItem()
    }

    override fun onPause() {
        super.onPause()
        presenterOrNull()?.detach()
        hostActivity?.hideKeyboard()
    }

    override fun refreshItems() {
        findItemsView()?.adapter?.notifyDataSetChanged()
    }

    override fun close() {
        hostActivity?.popBackStackIfPossible(true)
    }

    override fun showAttribution(attribution: String) {
        val textView = findAttributionView()
        if (textView != null) {
            textView.text = attribution
            // Turns web URLs in the attribution text into tappable links; the link colour is then
            // set from the host activity's resources.
            LinkifyCompat.addLinks(textView, Linkify.WEB_URLS)

            hostActivity?.let {
                textView.setLinkTextColor(ContextCompat.getColor(it, R.color.dusk_blue))
            }
        }
    }

    override fun openItemPicker(mealPlanId: String, occasion: String, title: String) {
        hostActivity?.let {
            // Replaces this screen with the search screen, using a horizontal transition; the
            // chosen item comes back through the "MealPlanItemAdded" broadcast.
            it.replaceFragment(NutritionSearchFragment.newInstanceForMeal(mealPlanId = mealPlanId, occasion = occasion, title = title), transitionType = TransitionType.HORIZONTAL)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meal_plan_edit_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the host activity or its injector is null, the presenter is never set, and every
        // presenterOrNull call then returns null.
        hostActivity?.di?.injectMealPlanEditFragment(this)

        // Registered here and unregistered in onDestroy rather than in the resume/pause pair, so
        // broadcasts sent while the search screen covers this fragment are still received.
        broadcastManager?.registerReceiver(mealItemReceiver, IntentFilter("MealPlanItemAdded"))

        // Same key that newInstance writes.
        mealPlanId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.mealplans.mealPlanId") ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        broadcastManager?.unregisterReceiver(mealItemReceiver)
    }

    override fun setName(name: String) {
        findNameInput()?.text = name
    }

    override fun setSaveLoading(isLoading: Boolean) {
        headerView?.setActionLoading(isLoading)
    }

    private fun submitItem() {
        presenterOrNull()?.let { presenter ->
            pendingItem?.let { pending ->
                val occasion = pendingOccasion ?: ""
                pendingItem = null
                pendingOccasion = null

                presenter.saveMealItem(
                    pending.item.id,
                    pending.item.brand,
                    pending.item.name,
                    pending.servingQty,
                    pending.servingUnit,
                    pending.nutrients.calories,
                    occasion)
            }
        }
    }

    // Null until the presenter has been injected.
    private fun presenterOrNull(): MealPlanEditPresenter? {
        // isInitialized avoids the exception Kotlin throws when a lateinit property is read before
        // assignment.
        return if (::injectedPresenter.isInitialized) injectedPresenter else null
    }

    /**
     * Builds every row as an OccasionView wired to the presenter. The row count comes from the
     * presenter and is 0 when none exists.
     */
    inner class ItemAdapter(private val context: BaseActivity, private val presenter: MealPlanEditPresenter): RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = OccasionView(context, context.di, presenter)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            return ItemViewHolder(view)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // Binding goes through the fragment's presenterOrNull, not the constructor's presenter
            // argument.
            presenterOrNull()?.renderItem(holder.view, position)
        }

        override fun getItemCount(): Int {
            return presenterOrNull()?.count ?: 0
        }
    }

    class ItemViewHolder(val view: OccasionView): RecyclerView.ViewHolder(view)

    private val mealItemReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            pendingOccasion = intent?.getStringExtra("com.melmenex.myhealth.ui.nutrition.mealplanss.occasion")
            // The occasion is stored first; the parcel item is then converted and stored. If the
            // fragment is paused, for example while the search screen is on top, isResumed is
            // false, and the item waits for onResume to submit it.
            intent?.getParcelableExtra<MealItem>("com.melmenex.myhealth.ui.nutrition.mealplanss.mealItem")?.let {
                pendingItem = it.toNutritionMealItem()
                if (isResumed) submitItem()
            }
        }
    }

    override val headerView: HeaderView? get() {
        return try {
            // as? yields null when the view is missing or is not a HeaderView, so callers only
            // need a null check.
            view?.findViewById<View>(R.id.mealPlanEditFragmentHeader) as? HeaderView
        } catch (cast: ClassCastException) {
            null
        }
    }

    private fun findNameInput(): TextInputView? {
        return try {
            view?.findViewById<View>(R.id.mealPlanEditFragmentName) as? TextInputView
        } catch (cast: ClassCastException) {
            null
        }
    }

    private fun findItemsView(): RecyclerView? {
        return try {
            view?.findViewById<View>(R.id.mealPlanEditFragmentItems) as? RecyclerView
        } catch (cast: ClassCastException) {
            null
        }
    }

    private fun findAttributionView(): BetterTextView?  {
        return try {
            view?.findViewById<View>(R.id.mealPlanEditFragmentAttribution) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    }

    companion object {
        /**
         * Stores the plan id in the arguments bundle under the key onCreate reads back.
         */
        fun newInstance(mealPlanId: String): MealPlanEditFragment {
            val fragment = MealPlanEditFragment()
            val arguments = Bundle()
            arguments.putString("com.melmenex.myhealth.ui.nutrition.mealplans.mealPlanId", mealPlanId)
            fragment.arguments = arguments
            return fragment
        }
    }
}
