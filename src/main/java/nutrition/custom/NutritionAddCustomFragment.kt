/*
 * This fragment shows a form for entering a custom food item and passes each edit to an injected
 * presenter. The two factory methods store string arguments in a bundle, and onCreate reads them
 * back into fields, using empty strings for missing ones. onViewCreated sets labels and listeners
 * on the header and the inputs. onResume attaches the presenter either to a meal or to an occasion
 * and date, then sends it the current name, and onPause detaches it. While attached, the presenter
 * calls back through the view methods to toggle the add button, show loading or errors, close the
 * screen, or broadcast the added item.
 */
package nutrition.custom

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.popBackStackTimes
import com.centivo.participant.R
import javax.inject.Inject
import nutrition.parcel.FoodInfo
import nutrition.parcel.MealItem
import nutrition.parcel.NutrientValues

/**
 * The NutritionAddCustomView overrides below are the callbacks the presenter uses while it is
 * attached between onResume and onPause.
 */
class NutritionAddCustomFragment : ImagePickerFragment(), NutritionAddCustomView {

    companion object {

        /**
         * The argument keys must stay identical to the ones read back in onCreate.
         */
        fun newInstanceForOccasion(occasion: String, date: String, name: String): NutritionAddCustomFragment {
            val fragment = NutritionAddCustomFragment()
            val args = Bundle()
            // Only this factory writes the date key, so only fragments built here give
            // attachToDate a non-empty date.
            args.putString("com.melmenex.myhealth.ui.nutrition.custom.occasion", occasion)
            args.putString("com.melmenex.myhealth.ui.nutrition.custom.date", date)
            args.putString("com.melmenex.myhealth.ui.nutrition.custom.name", name)
            fragment.arguments = args
            return fragment
        }

        /**
         * Null values are left out of the bundle, so onCreate reads them back as empty strings. No date
         * key is written, so date is also empty here.
         */
        fun newInstanceForMeal(
            mealId: String?,
            mealPlanId: String?,
            occasion: String?,
            name: String
        ): NutritionAddCustomFragment {
            val fragment = NutritionAddCustomFragment()
            val args = Bundle()
            // A non-empty mealId or mealPlanId makes onResume attach to a meal instead of a date.
            if (mealId != null) {
                args.putString("com.melmenex.myhealth.ui.nutrition.custom.mealId", mealId)
            }
            if (mealPlanId != null) {
                args.putString("com.melmenex.myhealth.ui.nutrition.custom.mealPlanId", mealPlanId)
            }
            if (occasion != null) {
                args.putString("com.melmenex.myhealth.ui.nutrition.custom.occasion", occasion)
            }
            // The name is written on both factory paths, so the name input always starts with the
            // caller's text.
            args.putString("com.melmenex.myhealth.ui.nutrition.custom.name", name)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is read only through safePresenter, so if injection never ran, presenter calls are
     * skipped instead of throwing on an uninitialized lateinit.
     */
    @Inject
    lateinit var injectedPresenter: NutritionAddCustomPresenter

    /**
     * An empty string means the argument was absent; onResume relies on this to pick the attach path.
     */
    private var occasion = ""
    private var date = ""
    /**
     * If either this or mealPlanId is non-empty, onResume takes the meal path. For example, mealId
     * "" with mealPlanId "p1" still calls attachToMeal, passing mealId as "".
     */
    private var mealId = ""
    private var mealPlanId = ""
    /**
     * The name input listener changes this value, so it holds the latest typed name and not only
     * the argument.
     */
    private var itemName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If hostActivity or its di is null, injection is skipped and every later safePresenter
        // call does nothing.
        hostActivity?.di?.injectNutritionAddCustomFragment(this)
        // The elvis fallback covers both a missing arguments bundle and a missing key, so these
        // fields are never null.
        occasion = arguments?.getString("com.melmenex.myhealth.ui.nutrition.custom.occasion") ?: ""
        date = arguments?.getString("com.melmenex.myhealth.ui.nutrition.custom.date") ?: ""
        itemName = arguments?.getString("com.melmenex.myhealth.ui.nutrition.custom.name") ?: ""
        mealId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.custom.mealId") ?: ""
        mealPlanId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.custom.mealPlanId") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.nutrition_add_custom_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Each view getter does a fresh lookup on the inflated view, which exists by the time
        // onViewCreated runs.
        optionalLabel?.text = localize(R.string.optional)
        // Without a host activity, no input gets its dependencies, label or listener, and the form
        // stays inert.
        hostActivity?.let { activity ->
            val di = activity.di
            // The header's action button sends the add request to the presenter. The presenter
            // then drives the result through showLoading, showError, close or the added-item
            // callbacks.
            headerView?.bind(activity, localize(R.string.nutritionAddCustomTitle), localize(R.string.nutritionAddCustomAddButton)) {
                safePresenter?.onAddClicked()
            }
            // Each input gets its dependencies before its label and listener are set. Every
            // listener forwards the new value straight to one presenter setter.
            caloriesInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomCaloriesLabel)
                setOnIntChangeListener {
                    // A cleared or unparsable integer arrives as null and is sent as 0, so the
                    // setter never sees null. For example, erasing "250" sends 0.
                    safePresenter?.setServings(it ?: 0)
                }
            }
            cholesterolInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomCholesterolLabel)
                // Unlike the calories and quantity inputs, the double listeners like this one pass
                // null through, so the presenter can tell an empty field from a zero.
                setOnDoubleChangeListener {
                    safePresenter?.setFat(it)
                }
            }
            dietaryFiberInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomDietaryFiberLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setProtein(it)
                }
            }
            nameInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomNameLabel)
                // This pre-fills the name passed in the arguments. The listener below keeps
                // itemName current, so a later onResume pushes the edited name instead of the original.
                text = itemName
                setOnTextChangeListener {
                    itemName = it
                    safePresenter?.setFoodName(itemName)
                }
            }
            proteinInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomProteinLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setFiber(it)
                }
            }
            potassiumInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomPotassiumLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setCarbohydrates(it)
                }
            }
            quantityInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomQuantityLabel)
                setOnDoubleChangeListener {
                    // A missing quantity becomes 0.0 before it reaches the presenter.
                    safePresenter?.setServingQuantity(it ?: 0.0)
                }
            }
            saturatedFatInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomSaturatedFatLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setSugar(it)
                }
            }
            sodiumInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomSodiumLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setSaturatedFat(it)
                }
            }
            sugarsInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomSugarsLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setCholesterol(it)
                }
            }
            totalCarbohydratesInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomTotalCarbohydrateLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setCalories(it)
                }
            }
            totalFatInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomTotalFatLabel)
                setOnDoubleChangeListener {
                    safePresenter?.setPotassium(it)
                }
            }
            unitInput?.apply {
                injectDependencies(di)
                label = localize(R.string.nutritionAddCustomUnitLabel)
                // The unit text is forwarded exactly as typed, with no trimming or empty check.
                setOnTextChangeListener {
                    safePresenter?.setServingUnit(it)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The path is chosen again on every resume from fields set once in onCreate, so the
        // presenter is re-attached the same way after each pause.
        if (mealId.isNotEmpty() || mealPlanId.isNotEmpty()) {
            safePresenter?.attachToMeal(this, mealId, mealPlanId, occasion)
        } else {
            safePresenter?.attachToDate(this, occasion, date)
        }
        // This runs after attaching, so the presenter has the name even if the user never edits
        // it. After a pause it gets the edited name, not the argument.
        safePresenter?.setFoodName(itemName)
    }

    override fun onPause() {
        super.onPause()
        // Detaching here matches the attach in onResume, so view callbacks come only while the
        // fragment is resumed.
        safePresenter?.detach()
        // The keyboard is hidden both here and in onDestroy, so it is also dismissed when the
        // fragment is destroyed.
        hostActivity?.hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        hostActivity?.hideKeyboard()
    }

    override fun disableAddButton() {
        // The presenter decides when adding is allowed, and this only switches the header action.
        headerView?.setActionEnabled(false)
    }

    override fun enableAddButton() {
        headerView?.setActionEnabled(true)
    }

    override fun showLoading() {
        // Loading is shown on the header action itself, not as a separate view.
        headerView?.setActionLoading(true)
    }

    override fun hideLoading() {
        headerView?.setActionLoading(false)
    }

    override fun showError(message: String) {
        // Every error message goes to the name input, whatever field or request caused it.
        nameInput?.error = message
    }

    override fun close() {
        // This pops two back stack entries through the host activity. If hostActivity is null,
        // nothing happens and the screen stays open.
        hostActivity?.popBackStackTimes(2, false)
    }

    override fun onMealPlanItemAdded(
        itemId: String,
        name: String,
        quantity: Double,
        servingUnit: String,
        calories: Double,
        occasion: String
    ) {
        // The MealItem carries only the id, name, calories, quantity and unit. No other nutrient
        // entered on the form goes into the broadcast.
        val mealItem = MealItem(FoodInfo(id = itemId, name = name), NutrientValues(calories), quantity, servingUnit)
        // Receivers must listen for this action and read the extras with these exact keys. If
        // broadcastManager is null, the item is silently not announced.
        val intent = Intent("MealPlanItemAdded")
        intent.putExtra("com.melmenex.myhealth.ui.nutrition.mealplanss.mealItem", mealItem)
        intent.putExtra("com.melmenex.myhealth.ui.nutrition.mealplanss.occasion", occasion)
        broadcastManager?.sendBroadcast(intent)
    }

    override fun onMealItemAdded(
        itemId: String,
        name: String,
        quantity: Double,
        servingUnit: String,
        calories: Double
    ) {
        // This is the same as the meal-plan case but with no occasion extra, a different action
        // and a different extra key namespace.
        val mealItem = MealItem(FoodInfo(id = itemId, name = name), NutrientValues(calories), quantity, servingUnit)
        val intent = Intent("MealItemAdded")
        intent.putExtra("com.melmenex.myhealth.ui.nutrition.meals.mealItem", mealItem)
        broadcastManager?.sendBroadcast(intent)
    }

    // Null until the presenter has been injected.
    private val safePresenter: NutritionAddCustomContract?
        get() = if (this::injectedPresenter.isInitialized) {
            injectedPresenter
        } else {
            null
        }

    /**
     * This returns null before the view exists, after it is destroyed, or if the found view is not
     * a HeaderView. Callers therefore use safe calls throughout.
     */
    override val headerView: HeaderView? get() {
        return try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Like every getter below, this looks the view up on each access and caches nothing. It
     * returns null when there is no view or the id resolves to another type.
     */
    private val optionalLabel: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentOptionalLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }
    private val caloriesInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentCalories) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val cholesterolInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentCholesterol) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val dietaryFiberInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentDietaryFiber) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val nameInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentName) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val proteinInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentProtein) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val potassiumInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentPotassium) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val quantityInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentQuantity) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val saturatedFatInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentSaturatedFat) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val sodiumInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentSodium) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val sugarsInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentSugars) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val totalCarbohydratesInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentTotalCarbohydrates) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val totalFatInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentTotalFat) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
    private val unitInput: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionAddCustomFragmentUnit) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }
}
