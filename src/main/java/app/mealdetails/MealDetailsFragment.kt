/*
 * Shows one meal's details and hands every user action to an injected MealDetailsPresenter.
 * onCreate injects the presenter and reads the meal, occasion and date ids from the arguments that
 * newInstance wrote. onViewCreated wires the header action, time input, edit and delete buttons
 * and the item list to presenter callbacks. Each onResume passes the fragment and the three ids to
 * saveMeal, and each onPause calls detach. Child views are looked up by id on every access, so
 * they are null whenever the fragment has no view. The list adapter holds no data: it asks the
 * presenter for the row count and to fill each row.
 */
package app.mealdetails

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.text.util.Linkify
import androidx.core.content.ContextCompat
import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tour.CustomDialog
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.popBackStackTimes
import com.melmenex.myhealth.util.replaceFragment
import com.centivo.participant.R
import events.NutritionItemView
import meal.edit.MealEditFragment
import org.threeten.bp.LocalTime

class MealDetailsFragment : ImagePickerFragment(), MealDetailsView {
    /**
     * Set by the activity's injector in onCreate. Code reads it only through presenter, so if
     * injection never happened every callback is skipped instead of throwing.
     */
    lateinit var injectedPresenter: MealDetailsPresenter

    // Null until the presenter has been injected.
    private val presenter: MealDetailsContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null
    /**
     * These hold an empty string when the argument is missing, because onCreate falls back with
     * orEmpty.
     */
    private var occasionId = ""
    private var entryDate = ""
    private var mealId = ""
    /**
     * Holds the dialog from the last showConfirmDialog. setLoading and dismissConfirmDialog do
     * nothing until one has been shown.
     */
    private var dialog: CustomDialog? = null

    /**
     * Each getter calls findViewById again on every read. It returns null before the view exists,
     * after it is destroyed, or when the found view has another type.
     */
    private val calories: BetterTextView? get() = findCaloriesView()
    private val name: BetterTextView? get() = findNameView()
    private val attribution: BetterTextView? get() = findAttributionView()
    private val items: RecyclerView? get() = findItemsList()
    private val timeInput: TextInputView? get() = findTimeInput()
    private val editButton: ButtonView? get() = findEditButton()
    private val deleteButton: ButtonView? get() = findDeleteButton()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to come before any presenter call. If the activity or its injector is
        // missing, injectedPresenter stays uninitialized.
        hostActivity?.di?.injectMealDetailsFragment(this)
        occasionId = arguments?.getString(KeyOccasionId).orEmpty()
        entryDate = arguments?.getString(KeyEntryDate).orEmpty()
        mealId = arguments?.getString(KeyMealId).orEmpty()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.meal_details_fragment, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // Header, time input and list setup need the activity as a Context. With no activity they
        // are skipped, and the list gets no layout manager or adapter.
        hostActivity?.let {
            headerView?.bind(
                ctx = it,
                title = localize(R.string.nutritionMealDetailsTitle),
                actionText = localize(R.string.nutritionMealDetailsAddButton),
                onAction = { presenterOf(this@MealDetailsFragment)?.onAddClicked() },
            )
            timeInput?.injectDependencies(it.di)
            items?.layoutManager = LinearLayoutManager(it)
            items?.adapter = MealItemAdapter(it)
            items?.addItemDecoration(DividerDecoration(it))
        }
        timeInput?.label = localize(R.string.nutritionMealDetailsTimeConsumedLabel)
        // Lambdas go through presenterOf, so they read the presenter when they fire, not when they
        // were registered.
        timeInput?.setOnTimeChangeListener {
            presenterOf(this@MealDetailsFragment)?.onTimeChanged(it)
        }
        editButton?.configure(localize(R.string.nutritionMealDetailsEditButton)) {
            presenterOf(this@MealDetailsFragment)?.onEditClicked()
        }
        deleteButton?.configure(localize(R.string.nutritionMealDetailsDeleteButton)) {
            presenterOf(this@MealDetailsFragment)?.onDeleteClicked()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first. Coming back from the edit screen hands the
        // view and the same ids to the presenter again, matching the detach in onPause.
        presenterOf(this@MealDetailsFragment)?.saveMeal(
            this@MealDetailsFragment,
            occasionId = occasionId,
            entryDate = entryDate,
            mealId = mealId,
        )
    }

    override fun onPause() {
        super.onPause()
        presenter?.detach()
    }

    override fun refreshItems() {
        // Rebinds the whole list, so every visible row is rendered again through renderItem.
        items?.adapter?.notifyDataSetChanged()
    }

    /**
     * Swaps this screen for the meal edit screen with a horizontal transition. Nothing happens
     * without a host activity.
     */
    override fun openMealDetails(mealId: String) {
        hostActivity?.let {
            it.replaceFragment(
                fragment = MealEditFragment.newInstance(mealId),
                transitionType = TransitionType.HORIZONTAL
            )
        }
    }

    override fun setAttribution(attribution: String) {
        // Turns web addresses in the text into links. The dusk_blue link colour is applied only
        // when an activity is available.
        this.attribution?.let { view ->
            view.text = attribution
            LinkifyCompat.addLinks(view, Linkify.WEB_URLS)
            hostActivity?.let {
                view.setLinkTextColor(ContextCompat.getColor(it, R.color.dusk_blue))
            }
        }
    }

    /**
     * Both branches leave this screen by popping the back stack: true pops two entries, false pops
     * one if it can.
     */
    override fun setContentVisible(visible: Boolean) {
        hostActivity?.let {
            if (visible) {
                it.popBackStackTimes(2, true)
            } else {
                it.popBackStackIfPossible(true)
            }
        }
    }

    override fun setLoading(loading: Boolean) {
        dialog?.setLoading(loading)
    }

    override fun showConfirmDialog(
        title: String,
        message: String,
        onConfirm: () -> Unit,
    ) {
        // Keeps the dialog returned by the four-argument overload (third argument false) so that
        // loading state and dismissal can reach it later.
        dialog = showConfirmDialog(title, message, false, onConfirm)
    }

    override fun dismissConfirmDialog() {
        // The reference is kept after closing, so a later setLoading still goes to this dialog.
        dialog?.close()
    }

    override val headerView: HeaderView? get() = findHeaderView()

    override fun setHeaderLoading(loading: Boolean) {
        headerView?.setActionLoading(loading)
    }

    override fun setTime(time: LocalTime) {
        timeInput?.time = time
    }

    override fun setCalories(calories: String) {
        this.calories?.text = calories
    }

    override fun setName(name: String) {
        this.name?.text = name
    }

    /**
     * Yields null when the fragment reference is null or the presenter was never injected, which
     * turns every presenter call into a no-op.
     */
    private fun presenterOf(fragment: MealDetailsFragment?) = fragment?.presenter

    /**
     * The safe cast gives null when the view with this id is not of the expected widget type.
     */
    private fun findHeaderView() = view?.findViewById<View>(R.id.mealDetailsFragmentHeader) as? HeaderView

    private fun findCaloriesView() = view?.findViewById<View>(R.id.mealDetailsFragmentCalories) as? BetterTextView

    private fun findNameView() = view?.findViewById<View>(R.id.mealDetailsFragmentHeading) as? BetterTextView

    private fun findAttributionView() =
        view?.findViewById<View>(R.id.mealDetailsFragmentAttribution) as? BetterTextView

    private fun findItemsList() = view?.findViewById<View>(R.id.mealDetailsFragmentItems) as? RecyclerView

    private fun findTimeInput() = view?.findViewById<View>(R.id.mealDetailsFragmentTimeConsumed) as? TextInputView

    private fun findEditButton() = view?.findViewById<View>(R.id.mealDetailsFragmentEdit) as? ButtonView

    private fun findDeleteButton() = view?.findViewById<View>(R.id.mealDetailsFragmentDelete) as? ButtonView

    /**
     * Inner class so it can reach the fragment's presenter. The context is used only to build row
     * views.
     */
    inner class MealItemAdapter(private val context: Context) : RecyclerView.Adapter<MealItemViewHolder>() {

        /**
         * Shows zero rows when there is no presenter.
         */
        override fun getItemCount(): Int = presenterOf(this@MealDetailsFragment)?.count ?: 0

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): MealItemViewHolder {
            // One view type: a NutritionItemView that fills the list's width and wraps its content
            // height.
            return MealItemViewHolder(NutritionItemView(context = context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
            })
        }

        override fun onBindViewHolder(
            holder: MealItemViewHolder,
            position: Int,
        ) {
            // The presenter fills the row by position. With no presenter, a recycled row keeps its
            // old content.
            presenterOf(this@MealDetailsFragment)?.renderItem(holder.view, position)
        }
    }

    class MealItemViewHolder(val view: NutritionItemView) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them.
         */
        private const val KeyOccasionId = "com.melmenex.myhealth.ui.nutrition.occasionName"
        private const val KeyEntryDate = "com.melmenex.myhealth.ui.nutrition.entryDate"
        private const val KeyMealId = "com.melmenex.myhealth.ui.nutrition.mealId"

        /**
         * Stores the ids in the fragment arguments, so they outlive fragment recreation and are
         * read back in onCreate.
         */
        fun newInstance(
            mealId: String,
            occasion: String,
            entryDate: String,
        ): MealDetailsFragment {
            return MealDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(KeyMealId, mealId)
                    putString(KeyOccasionId, occasion)
                    putString(KeyEntryDate, entryDate)
                }
            }
        }
    }
}
