/*
 * Shows a nutrition search screen with four tabs (search results, meals, favorites and history)
 * and acts as the passive view for a presenter. The fragment passes UI events to the presenter:
 * query text, search, scan, tab clicks and item clicks. The presenter calls back the DetailView
 * methods below to select tabs, toggle results and open other screens. The fragment arguments read
 * in onCreate choose one of three modes (meal, meal plan or diary entry), and onResume binds the
 * presenter in that mode. The presenter is bound on every resume and detached on every pause, so
 * barcode results that arrive while the scanner is in front are held in fields and handed over
 * after the next bind.
 */
package app.nutrition.search

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.mealdetails.MealDetailsFragment
import app.nutrition.details.NutritionDetailsFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.nutrition.favorites.NutritionFavoritesListView
import com.melmenex.myhealth.ui.nutrition.history.NutritionHistoryListView
import com.melmenex.myhealth.ui.nutrition.meals.list.MealListView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.TabContentsView
import com.melmenex.myhealth.ui.widgets.TabView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.ui.widgets.search.SearchInputView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.applyBoldSpans
import com.melmenex.myhealth.util.barcode.BarcodeScanActivity
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import events.AnalyticsEvent
import events.NutritionItemView
import nutrition.custom.NutritionAddCustomFragment
import permissions.PermissionStatus

/**
 * Every view is looked up on demand through findViewSafely rather than cached, so each call gets
 * null instead of a stale view when the view hierarchy is absent.
 */
class NutritionSearchFragment : ImagePickerFragment(), DetailView {

    /**
     * Filled by the injector in onCreate. It is lateinit, so other code reaches it through
     * presenter, which checks isInitialized first.
     */
    lateinit var injectedPresenter: NutritionSearchPresenter
    /**
     * The mode arguments read in onCreate. A missing key becomes an empty string, and onResume
     * picks the binding by whether mealId or mealPlanId is non-empty.
     */
    private var entryDate: String = ""
    private var mealId: String = ""
    private var mealPlanId: String = ""
    private var occasion: String = ""
    /**
     * Holds a scan result from onActivityResult until the next onResume, when the presenter is
     * bound again. It is cleared as soon as it is delivered.
     */
    private var pendingScanResult: String? = null
    /**
     * The same hand-off as pendingScanResult, for a scan the user cancelled.
     */
    private var scanCanceled = false
    private var title: String = ""

    // Null until the presenter has been injected
    private val presenter: DetailPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

//////////////////////////////////////////////////////
//region Setup
//////////////////////////////////////////////////////

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.nutrition_search_fragment,
        container,
        false
    )

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // Injection has to run before onViewCreated and onResume use the presenter. If
        // hostActivity or its di is null, nothing is injected and every presenter?. call in this
        // class does nothing.
        hostActivity?.di?.injectNutritionSearchFragment(this)

        // These keys must match the ones written by newInstanceForOccasion and newInstanceForMeal
        // in the companion object.
        entryDate = arguments?.getString("com.melmenex.myhealth.ui.nutrition.entryDate") ?: ""
        mealId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.mealId") ?: ""
        mealPlanId = arguments?.getString("com.melmenex.myhealth.ui.nutrition.mealPlanId") ?: ""
        occasion = arguments?.getString("com.melmenex.myhealth.ui.nutrition.occasion") ?: ""
        title = arguments?.getString("com.melmenex.myhealth.ui.nutrition.title") ?: ""
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The header type is 4 in meal or meal-plan mode and 3 otherwise. For example,
        // newInstanceForMeal(mealPlanId = "p") stores a non-empty mealPlanId, which gives 4.
        headerView?.headerType = (
            when {
                mealId.isNotEmpty() || mealPlanId.isNotEmpty() -> 4
                else -> 3
            }
        )

        // The results list, search input and tab lists need the host activity's context or di.
        // Without a host activity none of them is wired up.
        hostActivity?.let {
            headerView?.bind(it, "")

            // The adapter is attached only when a presenter exists. Without one the list has no
            // adapter, and refreshResults then does nothing.
            presenter?.let { searchPresenter ->
                findResultsList()?.run {
                    addItemDecoration(DividerDecoration(it))
                    layoutManager = LinearLayoutManager(it)
                    adapter = ResultAdapter(it, searchPresenter)
                }
            }

            findSearchInput()?.run {
                injectDependencies(it.di)

                label = localize(R.string.search)
                // Each text change goes to the presenter and is also set as a local filter on all
                // three tab lists, so those lists narrow without waiting for a search.
                setOnTextChangeListener { text ->
                    presenter?.onQueryChanged(text)

                    findHistoryList()?.filter = text
                    findMealsList()?.filter = text
                    findFavoritesList()?.filter = text
                }
                setOnSearchListener {
                    presenter?.onSearch()
                }
                setOnScanUpcClickListener {
                    presenter?.onScanUpcClicked()
                }
            }

            findFavoritesList()?.injectDependencies(it.di)
            findHistoryList()?.injectDependencies(it.di)
            findMealsList()?.injectDependencies(it.di)
        }

        findAddCustomButton()?.run {
            text = localize(R.string.nutritionAddCustomButton)
            setOnClickListener {
                presenter?.onAddCustomClicked()
            }
        }

        findAddCustomMessage()?.run {
            setText(localize(R.string.nutritionAddCustomMessage))
        }

        // Tab clicks only report to the presenter. The presenter then decides which select,
        // deselect, show and hide methods to call.
        findFavoritesTab()?.run {
            text = localize(R.string.nutritionSearchFavoritesTab)
            setOnClickListener(::onFavoritesTabClick)
        }

        findHistoryTab()?.run {
            text = localize(R.string.nutritionSearchHistoryTab)
            setOnClickListener(::onHistoryTabClick)
        }

        findMealsTab()?.run {
            text = localize(R.string.nutritionSearchMealsTab)
            setOnClickListener(::onMealsTabClick)
        }

        findSearchTab()?.run {
            text = localize(R.string.nutritionSearchSearchTab)
            setOnClickListener(::onSearchTabClick)
        }

        // An Item event passes its itemId to the presenter, SearchAll runs the current search, and
        // any other event type is ignored. The history and meals lists below follow the same
        // pattern.
        findFavoritesList()?.run {
            setOnItemClickListener {
                when (it) {
                    is AnalyticsEvent.Item -> presenter?.onFavoriteItemClicked(it.itemId)
                    is AnalyticsEvent.SearchAll -> presenter?.onSearch()
                    else -> Unit
                }
            }
        }

        findHistoryList()?.run {
            setOnItemClickListener {
                when (it) {
                    is AnalyticsEvent.Item -> presenter?.onHistoryItemClicked(it.itemId)
                    is AnalyticsEvent.SearchAll -> presenter?.onSearch()
                    else -> Unit
                }
            }
        }

        findMealsList()?.run {
            setOnItemClickListener {
                // A meal item whose mealId is null is dropped without telling the presenter.
                when (it) {
                    is AnalyticsEvent.Item -> it.mealId?.let { item ->
                        presenter?.onMealItemClicked(item)
                    }

                    is AnalyticsEvent.SearchAll -> presenter?.onSearch()
                    else -> Unit
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // mealId is checked first, so when both IDs are set the meal path wins and mealPlanId and
        // occasion are not passed. For example, mealId="m" with mealPlanId="p" calls
        // bindSearch(this, mealId="m", title). When neither is set, entry mode is bound, even if
        // occasion or entryDate is empty.
        when {
            mealId.isNotEmpty() -> presenter?.bindSearch(
                this,
                mealId = mealId,
                title = title
            )

            mealPlanId.isNotEmpty() -> presenter?.bindSearch(
                this,
                mealPlanId = mealPlanId,
                occasion = occasion,
                title = title
            )

            else -> presenter?.bindForEntry(this, occasion, entryDate, title)
        }

        // This runs after the bind above so the presenter already has its view when it reacts to
        // the cancel.
        if (scanCanceled) {
            scanCanceled = false

            presenter?.onBarcodeScanCanceled()
        }

        pendingScanResult?.let {
            // The field is cleared before delivery so that a later resume cannot replay the same
            // scan.
            pendingScanResult = null

            presenter?.onBarcodeScanned(it)
        }
    }

    override fun onPause() {
        super.onPause()

        // Paired with the bind in onResume. Between the two, view callbacks from the presenter are
        // not expected.
        presenter?.detach()
    }

    override fun onDestroy() {
        super.onDestroy()

        hostActivity?.hideKeyboard()
    }

    override val headerView: HeaderView?
        get() = findViewSafely(R.id.nutritionSearchFragmentHeader)

    // Returns null when the view is missing or has another type
    private inline fun <reified T : View> findViewSafely(id: Int): T? = try {
        // view is null before onCreateView and after the view is destroyed, so every find* method
        // below returns null at those times.
        view?.findViewById<View>(id) as? T
    } catch (e: ClassCastException) {
        null
    }

    private fun findAddCustomButton(): ButtonView? = findViewSafely(R.id.nutritionSearchFragmentAddCustom)

    private fun findAddCustomMessage(): BetterTextView? = findViewSafely(R.id.nutritionSearchFragmentAddCustomMessage)

    private fun findAddCustomWrapper(): LinearLayout? = findViewSafely(R.id.nutritionSearchFragmentAddCustomWrapper)

    private fun findFavoritesList(): NutritionFavoritesListView? = findViewSafely(R.id.nutritionSearchFragmentTabsFavoritesList)

    private fun findFavoritesTab(): TabView? = findViewSafely(R.id.nutritionSearchFragmentTabsFavoritesTab)

    private fun findHistoryList(): NutritionHistoryListView? = findViewSafely(R.id.nutritionSearchFragmentTabsHistoryList)

    private fun findHistoryTab(): TabView? = findViewSafely(R.id.nutritionSearchFragmentTabsHistoryTab)

    private fun findMealsList(): MealListView? = findViewSafely(R.id.nutritionSearchFragmentTabsMealsList)

    private fun findMealsTab(): TabView? = findViewSafely(R.id.nutritionSearchFragmentTabsMealsTab)

    private fun findNoResultsMessage(): BetterTextView? = findViewSafely(R.id.nutritionSearchFragmentNoResultsMessage)

    private fun findNoResultsWrapper(): LinearLayout? = findViewSafely(R.id.nutritionSearchFragmentNoResultsWrapper)

    private fun findResultsList(): RecyclerView? = findViewSafely(R.id.nutritionSearchFragmentResults)

    private fun findSearchInput(): SearchInputView? = findViewSafely(R.id.nutritionSearchFragmentSearch)

    private fun findSearchResultsWrapper(): TabContentsView? = findViewSafely(R.id.nutritionSearchFragmentTabsSearchResultsWrapper)

    private fun findSearchTab(): TabView? = findViewSafely(R.id.nutritionSearchFragmentTabsSearchTab)

    inner class ResultAdapter(
        private val context: Context,
        private val presenter: DetailPresenter
    ) : RecyclerView.Adapter<ResultViewHolder>() {

        // The presenter fills the row for this position. The click listener reads adapterPosition
        // when the click happens instead of capturing position, so it reports where the row is at
        // that moment.
        override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
            presenter.renderItem(holder.row, position)

            holder.itemView.setOnClickListener {
                presenter.onItemClick(holder.adapterPosition)
            }
        }

        // The presenter owns the data. After it changes, refreshResults refreshes the whole
        // list.
        override fun getItemCount(): Int = presenter.count

        // The view type comes from the presenter, but onCreateViewHolder builds the same
        // NutritionItemView for every type. The types therefore only control which recycled
        // holders RecyclerView reuses for which positions.
        override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder = ResultViewHolder(
            NutritionItemView(context).apply {
                // Each row spans the list's width and takes only the height its content needs.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        )

    }

    /**
     * Keeps the row typed as NutritionItemView so renderItem gets it without a cast.
     */
    class ResultViewHolder(
        val row: NutritionItemView
    ) : RecyclerView.ViewHolder(row)

//////////////////////////////////////////////////////
//endregion
//////////////////////////////////////////////////////

//////////////////////////////////////////////////////
//region Tab Clicks
//////////////////////////////////////////////////////

    private fun onSearchTabClick(view: View) {
        /**
         * The four tab handlers ignore the clicked view. Their signature only has to match
         * setOnClickListener.
         */
        presenter?.onSearchTabClicked()
    }

    private fun onMealsTabClick(view: View) {
        presenter?.onMealsTabClicked()
    }

    private fun onFavoritesTabClick(view: View) {
        presenter?.onFavoritesTabClicked()
    }

    private fun onHistoryTabClick(view: View) {
        presenter?.onHistoryTabClicked()
    }

//////////////////////////////////////////////////////
//endregion
//////////////////////////////////////////////////////

//////////////////////////////////////////////////////
//region Events
//////////////////////////////////////////////////////

    override fun openBarcodeScanner() {
        // The camera permission is requested first. Only GRANTED starts the scanner; any other
        // status does nothing, so the presenter gets no cancel callback in that case.
        hostActivity?.let { activity ->
            activity.permissions.requestPermission(Manifest.permission.CAMERA) { status ->
                when (status) {
                    // The scanner is started from the fragment, so its result comes back to this
                    // fragment's onActivityResult with REQUEST_CODE_SCAN.
                    PermissionStatus.GRANTED -> startActivityForResult(
                        BarcodeScanActivity.createIntent(activity),
                        REQUEST_CODE_SCAN
                    )

                    else -> {
                    }
                }
            }
        }
    }

    override fun deselectMealsTab() {
        // The meals tab's selected state and its list's visibility change together.
        // selectMealsTab reverses this.
        findMealsTab()?.setSelected(false)
        findMealsList()?.hideView()
    }

    override fun hideMealsTab() {
        // Hides the tab itself. Its selected state and its list are left unchanged, unlike
        // deselectMealsTab.
        findMealsTab()?.hideView()
    }

    override fun selectMealsTab() {
        findMealsTab()?.setSelected(true)
        findMealsList()?.showView()
    }

    override fun showNoResults(message: String, boldText: String) {
        findNoResultsMessage()?.run {
            // Bold spans are applied to the parts of message that match boldText.
            text = message.applyBoldSpans(boldText)
            showView()
        }

        // The message and its wrapper are both shown, since hideNoResults hides only the wrapper.
        findNoResultsWrapper()?.showView()
    }

    override fun showDetails(
        itemId: String,
        mealId: String?,
        mealPlanId: String?,
        occasion: String?
    ) {
        // Opens details in meal or meal-plan mode. Entry mode goes through showDetailsForEntry
        // with an entry date instead.
        hostActivity?.replaceFragment(
            NutritionDetailsFragment.newInstance(
                itemId,
                occasion,
                mealId = mealId,
                mealPlanId = mealPlanId
            )
        )
    }

    override fun hideKeyboard() {
        hostActivity?.hideKeyboard()
    }

    override fun selectSearchTab() {
        findSearchTab()?.setSelected(true)
        findSearchResultsWrapper()?.showView()
    }

    override fun showSearchTab() {
        findSearchTab()?.showView()
    }

    override fun showMealsTab() {
        findMealsTab()?.showView()
    }

    override fun selectFavoritesTab() {
        // Selects the favorites tab and shows its list. deselectFavoritesTab undoes both.
        findFavoritesTab()?.setSelected(true)
        findFavoritesList()?.showView()
    }

    override fun showMealDetails(
        mealId: String,
        occasion: String,
        entryDate: String
    ) {
        // Only this navigation passes a horizontal transition. The other replaceFragment calls use
        // the default.
        hostActivity?.replaceFragment(
            MealDetailsFragment.newInstance(
                mealId,
                occasion,
                entryDate
            ),
            transitionType = TransitionType.HORIZONTAL
        )
    }

    override fun setBusy(busy: Boolean) {
        // The busy state is shown as the search input's loading state, not as a separate
        // indicator.
        findSearchInput()?.setLoading(busy)
    }

    override fun setTitle(title: String) {
        // The header was bound with an empty string in onViewCreated, and this replaces its text
        // with the presenter's title.
        headerView?.text = title
    }

    override fun deselectHistoryTab() {
        // Clears the history tab and hides its list. selectHistoryTab undoes both.
        findHistoryTab()?.setSelected(false)
        findHistoryList()?.hideView()
    }

    override fun deselectFavoritesTab() {
        findFavoritesTab()?.setSelected(false)
        findFavoritesList()?.hideView()
    }

    override fun selectHistoryTab() {
        findHistoryTab()?.setSelected(true)
        findHistoryList()?.showView()
    }

    override fun hideNoResults() {
        findNoResultsWrapper()?.hideView()
    }

    override fun hideResults() {
        // Toggles only the RecyclerView. The search results wrapper is shown and hidden separately
        // by selectSearchTab and deselectSearchTab.
        findResultsList()?.hideView()
    }

    override fun showAddCustomForEntry(
        occasion: String,
        date: String,
        name: String
    ) {
        // Opens the add-custom form tied to a diary occasion and date. The name is passed through
        // as the presenter supplies it.
        hostActivity?.replaceFragment(
            NutritionAddCustomFragment.newInstanceForOccasion(
                occasion,
                date,
                name
            )
        )
    }

    override fun showAddCustomForMeal(
        mealId: String?,
        mealPlanId: String?,
        occasion: String?,
        name: String
    ) {
        // The meal-mode counterpart of showAddCustomForEntry. The IDs and occasion may be null,
        // matching how newInstanceForMeal is called.
        hostActivity?.replaceFragment(
            NutritionAddCustomFragment.newInstanceForMeal(
                mealId,
                mealPlanId,
                occasion,
                name
            )
        )
    }

    override fun deselectSearchTab() {
        // Deselects the search tab and hides its results. selectSearchTab undoes both.
        findSearchTab()?.setSelected(false)
        findSearchResultsWrapper()?.hideView()
    }

    override fun showResults() {
        findResultsList()?.showView()
    }

    override fun hideSearchTab() {
        findSearchTab()?.hideView()
    }

    override fun showDetailsForEntry(
        itemId: String,
        occasion: String,
        entryDate: String
    ) {
        hostActivity?.replaceFragment(
            NutritionDetailsFragment.newInstance(
                itemId,
                occasion,
                entryDate
            )
        )
    }

    override fun hideAddCustom() {
        // The wrapper holds both the add-custom button and its message, so one call hides both.
        findAddCustomWrapper()?.hideView()
    }

    override fun showAddCustom() {
        findAddCustomWrapper()?.showView()
    }

    override fun refreshResults() {
        // Reloads the whole list because the presenter reports no row-level changes. If no adapter
        // was attached in onViewCreated, nothing happens.
        findResultsList()?.adapter?.notifyDataSetChanged()
    }

//////////////////////////////////////////////////////
//endregion
//////////////////////////////////////////////////////

//////////////////////////////////////////////////////
//region Event Handlers
//////////////////////////////////////////////////////

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only scan results are handled here, and they are only stored. The presenter receives
        // them in onResume once it is bound again.
        when (requestCode) {
            REQUEST_CODE_SCAN -> when (resultCode) {
                // Result codes other than cancelled or OK are ignored.
                Activity.RESULT_CANCELED -> scanCanceled = true
                Activity.RESULT_OK -> {
                    // An OK result without a dataString leaves no pending result, so the presenter
                    // hears nothing about that scan.
                    data?.dataString?.let {
                        pendingScanResult = it
                    }
                }
            }
        }
    }

//////////////////////////////////////////////////////
//endregion
//////////////////////////////////////////////////////

    companion object Factory {
        /**
         * This value only has to differ from other request codes this fragment uses, so the result
         * can be matched in onActivityResult.
         */
        private const val REQUEST_CODE_SCAN = 101

        fun newInstanceForOccasion(
            occasion: String,
            entryDate: String,
            title: String
        ) = NutritionSearchFragment().apply {
            // Writes no mealId or mealPlanId, so onResume takes the bindForEntry branch.
            arguments = Bundle().apply {
                putString("com.melmenex.myhealth.ui.nutrition.occasion", occasion)
                putString("com.melmenex.myhealth.ui.nutrition.title", title)
                putString("com.melmenex.myhealth.ui.nutrition.entryDate", entryDate)
            }
        }

        fun newInstanceForMeal(
            mealId: String? = null,
            mealPlanId: String? = null,
            occasion: String? = null,
            title: String = ""
        ) = NutritionSearchFragment().apply {
            arguments = Bundle().apply {
                // A null argument is left out of the bundle, and onCreate reads it back as an
                // empty string. For example, newInstanceForMeal(occasion = "o") sets neither ID,
                // so onResume calls bindForEntry with occasion "o" and an empty entryDate.
                mealId?.let {
                    putString("com.melmenex.myhealth.ui.nutrition.mealId", it)
                }

                mealPlanId?.let {
                    putString("com.melmenex.myhealth.ui.nutrition.mealPlanId", it)
                }

                occasion?.let {
                    putString("com.melmenex.myhealth.ui.nutrition.occasion", it)
                }

                // The title is written even when it is the default empty string.
                putString("com.melmenex.myhealth.ui.nutrition.title", title)
            }
        }
    }

}
