/*
 * Shows one food item's details and nutrient values, and lets the user add it, save it, delete it
 * or mark it as a favorite. onCreate injects the presenter and reads the item and context
 * identifiers from the arguments. onViewCreated wires each widget's listener to forward to the
 * presenter. onResume attaches the presenter with one identifier combination, and onPause detaches
 * it again. The presenter drives the view back through the FoodDetailsView callbacks, which update
 * widgets, toggle header modes, pop the back stack, or broadcast a built MealItem as a local
 * intent.
 */
package app.nutrition.details

import android.content.Intent
import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import app.common.data.SelectOption
import org.threeten.bp.LocalTime
import nutrition.parcel.FoodInfo
import nutrition.parcel.MealItem
import nutrition.parcel.NutrientValues
import app.tour.CustomDialog
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.nutrition.summary.NutrientsCardView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.IconButtonView
import com.melmenex.myhealth.ui.widgets.select.SelectInputView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.loadImage
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.popBackStackTimes
import com.melmenex.myhealth.util.setTextOrRender
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

class NutritionDetailsFragment : ImagePickerFragment(), FoodDetailsView {
    /**
     * Holds the dialog returned by the last showConfirmDialog call, so dismissConfirmDialog and
     * setDialogLoading act on that most recent dialog only.
     */
    private var progressDialog: CustomDialog? = null
    lateinit var injectedPresenter: NutritionDetailsPresenter
    /**
     * An empty string here and in the next identifiers means the argument was absent, and onResume
     * tests for that to choose how to attach.
     */
    private var itemId: String = ""
    private var logId: String = ""
    private var occasionName: String = ""
    private var entryDate: String = ""
    private var mealId: String = ""
    private var mealPlanId: String = ""

    /**
     * Like every widget getter below, this looks the view up on each access, so it returns null
     * before the layout exists, after it is torn down, or when the id holds another type.
     */
    override val headerView: HeaderView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    private val brand: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentBrand) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val image: ImageView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentImage) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val heading: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentHeading) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val attribution: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentAttribution) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val favorite: IconButtonView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentFavorite) as? IconButtonView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * The generic argument is erased at runtime, so the cast cannot check String and the warning
     * is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private val units: SelectInputView<String>?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentUnits) as? SelectInputView<String>
        } catch (e: ClassCastException) {
            null
        }

    private val quantity: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentQuantity) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val calories: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentCalories) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val nutrientsLabel: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentNutrientsLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val nutrientsCard: NutrientsCardView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentNutrientsCard) as? NutrientsCardView
        } catch (e: ClassCastException) {
            null
        }

    private val time: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentTime) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val delete: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.nutritionDetailsFragmentDelete) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    // Decides whether the header action adds a new entry or saves an existing one
    private var adding = true

    // Null until the presenter has been injected
    private val detailsPresenter: FoodDetailsPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * attachToRoot is false because the fragment machinery adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.nutrition_details_fragment, container, false)

    override fun onResume() {
        super.onResume()
        // Picks one attach mode by priority: logId, then mealId, then mealPlanId, else occasion
        // and date. For example, with logId "7" and mealId "3" both set, only logId is passed. If
        // the presenter was never injected, nothing is attached.
        when {
            !logId.isEmpty() -> detailsPresenter?.let {
                it.attach(
                    this,
                    itemId,
                    logId = logId
                )
            }
            !mealId.isEmpty() -> detailsPresenter?.let {
                it.attach(
                    this,
                    itemId,
                    mealId = mealId
                )
            }
            !mealPlanId.isEmpty() -> detailsPresenter?.let {
                it.attach(
                    this,
                    itemId,
                    occasionName = occasionName,
                    mealPlanId = mealPlanId
                )
            }
            else -> detailsPresenter?.let {
                it.attach(
                    this,
                    itemId,
                    occasionName = occasionName,
                    date = entryDate
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the attach in onResume, so the presenter is bound only while the fragment is
        // resumed and is re-attached on each resume.
        detailsPresenter?.detach()
        hostActivity?.hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        hostActivity?.hideKeyboard()
    }

    override fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit) {
        // Replaces any earlier reference, so only the newest dialog can later be closed or set
        // loading.
        progressDialog = showConfirmDialog(title, message, false, onConfirm)
    }

    override fun dismissConfirmDialog() {
        progressDialog?.close()
    }

    override fun dismiss() {
        // dismiss shows the delete button and hideProgress hides it, so these two calls together
        // control its visibility.
        delete?.showView()
    }

    override fun showRetry() {
        // showRetry hides the image, while setBrand loads a URL into the same image and shows it
        // again.
        image?.hideView()
    }

    override fun setTitle(title: String) {
        headerView?.text = title
    }

    override fun setBrand(url: String) {
        image?.apply {
            loadImage(url)
            showView()
        }
    }

    override fun showNutrients(itemId: String, brand: String, name: String, quantity: Double, servingUnit: String,
                               calories: Double, occasion: String) {
        // Packs the item into a MealItem and broadcasts it with the occasion under the meal-plan
        // action. If broadcastManager is null, nothing is sent.
        val mealItem = MealItem(FoodInfo(brand, itemId, name = name), NutrientValues(calories), quantity, servingUnit)

        val intent = Intent("MealPlanItemAdded")
        intent.putExtra("com.melmenex.myhealth.ui.nutrition.mealplanss.mealItem", mealItem)
        intent.putExtra("com.melmenex.myhealth.ui.nutrition.mealplanss.occasion", occasion)
        broadcastManager?.sendBroadcast(intent)
    }

    override fun showSummary(itemId: String, brand: String, name: String, quantity: Double, servingUnit: String,
                             calories: Double) {
        // Same packing as showNutrients but without an occasion, and sent under a different action
        // and extra key.
        val mealItem = MealItem(FoodInfo(brand, itemId, name = name), NutrientValues(calories), quantity, servingUnit)

        val intent = Intent("MealItemAdded")
        intent.putExtra("com.melmenex.myhealth.ui.nutrition.meals.mealItem", mealItem)
        broadcastManager?.sendBroadcast(intent)
    }

    override fun showNutritionFacts() {
        // With adding false, the header action bound in onViewCreated calls saveClicked, because
        // the flag is read at click time and not at bind time.
        adding = false
        headerView?.actionText = localize(R.string.saveButton)
    }

    override fun showDiscard() {
        // Sets the flag back so the header action calls addClicked and shows the add label.
        adding = true
        headerView?.actionText = localize(R.string.add)
    }

    override fun clearFields() {
        // clearFields hides the consumed-at time input and showEmptyState shows it.
        time?.hideView()
    }

    override fun showEmptyState() {
        time?.showView()
    }

    override fun hideProgress() {
        delete?.hideView()
    }

    override fun setName(name: String) {
        heading?.text = name
    }

    override fun setQuantity(quantity: Double) {
        // Writes into the quantity input, which is distinct from the method parameter of the same
        // name.
        this.quantity?.double = quantity
    }

    override fun setServingSize(servingSize: String?) {
        // The serving size text goes into the brand text view.
        brand?.setTextOrRender(servingSize)
    }

    override fun setCalories(value: String) {
        // Calories appear twice, in the standalone label and in the nutrients card.
        this.calories?.text = value
        nutrientsCard?.setCalories(value)
    }

    override fun setTotalFat(value: String) {
        nutrientsCard?.setTotalFat(value)
    }

    override fun setSaturatedFat(value: String) {
        nutrientsCard?.setSaturatedFat(value)
    }

    override fun setCholesterol(value: String) {
        nutrientsCard?.setCholesterol(value)
    }

    override fun setSodium(value: String) {
        nutrientsCard?.setSodium(value)
    }

    override fun setPotassium(value: String) {
        nutrientsCard?.setPotassium(value)
    }

    override fun setTotalCarbohydrates(value: String) {
        nutrientsCard?.setTotalCarbohydrates(value)
    }

    override fun setDietaryFiber(value: String) {
        nutrientsCard?.setDietaryFiber(value)
    }

    override fun setSugars(value: String) {
        nutrientsCard?.setSugars(value)
    }

    override fun setProtein(value: String) {
        nutrientsCard?.setProtein(value)
    }

    override fun showError(value: String) {
        // Sets the attribution text and turns web URLs in it into links. The link color is applied
        // only when a host activity exists to resolve it.
        attribution?.apply {
            text = value
            LinkifyCompat.addLinks(this, Linkify.WEB_URLS)
            hostActivity?.let { setLinkTextColor(ContextCompat.getColor(it, R.color.dusk_blue)) }
        }
    }

    override fun setSaved(saved: Boolean) {
        // setSaved drives the favorite button's loading state, and setLoading below swaps its icon
        // between active and inactive.
        favorite?.setLoading(saved)
    }

    override fun setLoading(loading: Boolean) {
        favorite?.icon = if (loading) R.drawable.ic_ico_favorite_active else R.drawable.ic_ico_favorite
    }

    override fun setDialogLoading(loading: Boolean) {
        progressDialog?.setLoading(loading)
    }

    override fun setSaveLoading(loading: Boolean) {
        // setSaveLoading and setVisible both set the header action's loading state.
        headerView?.setActionLoading(loading)
    }

    override fun setVisible(visible: Boolean) {
        headerView?.setActionLoading(visible)
    }

    override fun setEditable(editable: Boolean) {
        // true pops two back stack entries, false pops one if possible.
        if (editable) hostActivity?.popBackStackTimes(2, true) else hostActivity?.popBackStackIfPossible(true)
    }

    override fun showIngredients(options: List<SelectOption<String>>, value: String) {
        // Replaces the option list first, then selects the given value.
        units?.apply {
            this.options = options
            this.value = value
        }
    }

    override fun setTime(time: LocalTime) {
        this.time?.time = time
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header is bound only when a host activity exists. Its action branches on adding at
        // each click.
        hostActivity?.let { activity ->
            headerView?.bind(activity, "", "") { if (adding) detailsPresenter?.addClicked() else detailsPresenter?.saveClicked() }
        }

        units?.apply {
            label = localize(R.string.nutritionServingUnitLabel)
            // A cleared selection sends an empty string to the presenter.
            setSelectionListener { detailsPresenter?.setTitle(it?.value ?: "") }
        }

        quantity?.apply {
            // Dependencies are injected before precision and label are set. A cleared quantity
            // reports 1.0, so the presenter never receives null.
            hostActivity?.let { injectDependencies(it.di) }
            precision = 2
            label = localize(R.string.nutritionServingQuantityLabel)
            setOnDoubleChangeListener { detailsPresenter?.setCalories(it ?: 1.0) }
        }

        time?.apply {
            // Dependencies are injected before the label and listener are set. Each time change is
            // forwarded to the presenter.
            hostActivity?.let { injectDependencies(it.di) }
            label = localize(R.string.nutritionConsumedAtLabel)
            setOnTimeChangeListener { detailsPresenter?.setTime(it) }
        }


        delete?.apply {
            text = localize(R.string.nutritionDetailsDeleteButton)
            setOnClickListener { detailsPresenter?.deleteClicked() }
        }

        nutrientsLabel?.text = localize(R.string.nutritionNutrientsLabel)

        // Card labels are set only when the host activity supplies a localizer.
        hostActivity?.di?.getLocalizer()?.let { nutrientsCard?.setLabelTexts(it) }

        favorite?.setOnClickListener { detailsPresenter?.favoriteClicked() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // Injection must run before onResume reads detailsPresenter. Without a host activity it is
        // skipped, and every presenter call in this class becomes a no-op.
        hostActivity?.di?.injectNutritionDetailsFragment(this)

        // Each argument falls back to an empty string when missing, which matches the checks in
        // onResume.
        itemId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.itemId") ?: ""

        logId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.logId") ?: ""

        occasionName = arguments?.getString("com.melmenex.myhealth.ui.nutrition.occasionName") ?: ""

        entryDate = arguments?.getString("com.melmenex.myhealth.ui.nutrition.entryDate") ?: ""

        mealId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.mealId") ?: ""

        mealPlanId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.mealPlanId") ?: ""
    }

    companion object {

        fun newInstance(itemId: String, occasionName: String? = null, entryDate: String? = null, logId: String? = null,
                        mealId: String? = null, mealPlanId: String? = null): NutritionDetailsFragment {
            // Only non-null optional arguments are stored, so onCreate reads the rest back as
            // empty strings. For example, newInstance("42", logId = "7") stores itemId and logId,
            // and onResume attaches with logId.
            return NutritionDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString("com.melmenex.myhealth.ui.nutrition.itemId", itemId)
                    // Inside the String apply, putString resolves to the enclosing Bundle.
                    occasionName?.apply { putString("com.melmenex.myhealth.ui.nutrition.occasionName", occasionName) }
                    logId?.apply { putString("com.melmenex.myhealth.ui.nutrition.logId", logId) }
                    entryDate?.apply { putString("com.melmenex.myhealth.ui.nutrition.entryDate", entryDate) }
                    mealId?.apply { putString("com.melmenex.myhealth.ui.nutrition.mealId", mealId) }
                    mealPlanId?.apply { putString("com.melmenex.myhealth.ui.nutrition.mealPlanId", mealPlanId) }
                }
            }
        }
    }
}
