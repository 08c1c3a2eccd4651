/*
 * Shows the details screen of one meal plan and forwards user actions to an injected presenter.
 * The plan id and entry date arrive as arguments built by newInstance and are read back in
 * onCreate. The presenter is attached with them in onResume and detached in onPause, so it drives
 * this view only while the fragment is resumed. Through the view interface it fills in the name,
 * calories, attribution and one OccasionView per occasion, opens the edit screen or closes this
 * one. Every view lookup is nullable, so a callback that arrives while no view exists does
 * nothing.
 */
package app.ui.mealplan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.nutrition.mealplanedit.MealPlanEditFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.popBackStackIfPossible
import com.melmenex.myhealth.util.replaceFragment
import com.centivo.participant.R
import javax.inject.Inject
import mealplan.save.MealPlanOccasionItem
import androidx.core.text.util.LinkifyCompat
import android.text.util.Linkify

class MealPlanDetailsFragment : ImagePickerFragment(), MealPlanDetailsView {

    @Inject
    lateinit var injectedPresenter: MealPlanDetailsPresenterImpl

    private var mealPlanId = ""
    private var entryDate = ""

    companion object {
        fun newInstance(mealPlanId: String, entryDate: String): MealPlanDetailsFragment {
            return MealPlanDetailsFragment().apply {
                arguments = Bundle().apply {
                    // These keys must match the ones read in onCreate, or the ids there fall back
                    // to empty strings.
                    putString("com.melmenex.myhealth.ui.nutrition.mealPlanId", mealPlanId)
                    putString("com.melmenex.myhealth.ui.nutrition.entryDate", entryDate)
                }
            }
        }
    }

    // Null until the presenter has been injected
    private val presenter: MealPlanDetailsPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before the presenter is first read. If the host activity or its
        // component is missing, the presenter stays null and clicks, attach and detach are all
        // skipped.
        hostActivity?.di?.injectMealPlanDetailsFragment(this)
        entryDate = arguments?.getString("com.melmenex.myhealth.ui.nutrition.entryDate") ?: ""
        mealPlanId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.mealPlanId") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.meal_plan_details_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header is bound only while a host activity is attached, and its action button is the
        // add button.
        hostActivity?.let { act ->
            headerView?.let { header ->
                header.bind(act, localize(R.string.nutritionMealPlanDetailsTitle), localize(R.string.nutritionMealPlanDetailsAddButton)) {
                    presenter?.onAddClick()
                }
            }
        }

        editButton?.configure(localize(R.string.nutritionMealPlanDetailsEditButton)) {
            presenter?.onEditClick()
        }

        deleteButton?.configure(localize(R.string.nutritionMealPlanDetailsDeleteButton)) {
            presenter?.onDeleteClick()
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching on every resume, paired with the detach in onPause, keeps the presenter bound
        // only to a resumed fragment with current ids.
        presenter?.attach(this, entryDate, mealPlanId)
    }

    override fun onPause() {
        super.onPause()
        presenter?.detach()
    }

    override fun showOccasions(occasions: List<MealPlanOccasionItem>) {
        // Nothing is drawn unless the component, the layout and the presenter are all present.
        // Clearing the layout first makes a repeated call replace the rows instead of appending to
        // them. The presenter is passed to each row as its item listener.
        hostActivity?.di?.let { component ->
            occasionsLayout?.let { layout ->
                presenter?.let { presenter ->
                    layout.removeAllViews()
                    occasions.forEach { occasion ->
                        layout.addView(OccasionView(layout.context, component, occasion, presenter))
                    }
                }
            }
        }
    }

    // View properties accessors
    override val headerView: HeaderView?
        get() = try { view?.findViewById(R.id.mealPlanDetailsFragmentHeader) } catch (e: ClassCastException) { null }

    private val editButton: ButtonView?
        get() = try { view?.findViewById(R.id.mealPlanDetailsFragmentEdit) } catch (e: ClassCastException) { null }

    private val deleteButton: ButtonView?
        get() = try { view?.findViewById(R.id.mealPlanDetailsFragmentDelete) } catch (e: ClassCastException) { null }

    private val attributionView: BetterTextView?
        get() = try { view?.findViewById(R.id.mealPlanDetailsFragmentAttribution) } catch (e: ClassCastException) { null }

    private val caloriesView: BetterTextView?
        get() = try { view?.findViewById(R.id.mealPlanDetailsFragmentCalories) } catch (e: ClassCastException) { null }

    private val nameView: BetterTextView?
        get() = try { view?.findViewById(R.id.mealPlanDetailsFragmentName) } catch (e: ClassCastException) { null }

    private val occasionsLayout: LinearLayout?
        get() = try { view?.findViewById(R.id.mealPlanDetailsFragmentOccasions) } catch (e: ClassCastException) { null }

    override fun showMealPlan(mealPlanId: String) {
        // Replaces this screen with the edit screen for the given plan, using a horizontal
        // transition.
        hostActivity?.let { act ->
            act.replaceFragment(MealPlanEditFragment.newInstance(mealPlanId), transitionType = TransitionType.HORIZONTAL)
        }
    }

    override fun showCalories(calories: String) {
        caloriesView?.text = calories
    }

    override fun close() {
        // Does nothing when no host activity is attached.
        hostActivity?.popBackStackIfPossible(true)
    }

    override fun showAttribution(attribution: String) {
        attributionView?.let { view ->
            view.text = attribution
            // Links are added after the text is set. The link colour is applied only while an
            // activity is attached.
            LinkifyCompat.addLinks(view, Linkify.WEB_URLS)
            hostActivity?.let { act ->
                view.setLinkTextColor(ContextCompat.getColor(act, R.color.dusk_blue))
            }
        }
    }

    override fun setName(name: String) {
        nameView?.text = name
    }

    override fun setActionLoading(isLoading: Boolean) {
        // The loading state appears on the header's action button, which is the add button bound
        // in onViewCreated.
        headerView?.setActionLoading(isLoading)
    }
}
