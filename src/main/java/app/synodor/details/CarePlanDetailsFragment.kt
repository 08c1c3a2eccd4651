package app.synodor.details

import actions.ActionsFragment
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.medications.MedicationsFragment
import app.todos.TodosFragment
import careplan.member.CarePlanMemberItemView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.NavIconView
import com.melmenex.myhealth.ui.widgets.PillView
import com.melmenex.myhealth.ui.widgets.recyclerview.DividerDecoration
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import javax.inject.Inject

class CarePlanDetailsFragment : ImagePickerFragment(), CarePlanDetailsView {

    @Inject lateinit var injectedPresenter: CarePlanDetailsPresenter

    /**
     * Null until injection has filled injectedPresenter, for example when hostActivity or its di
     * was null in onCreate. Every presenter call goes through this getter, so none of them touches
     * an uninitialized lateinit.
     */
    private val presenterOrNull: HomeFeedMedicationsView? get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Stays empty when the fragment is created without newInstance, because onCreate falls back to
     * "".
     */
    private var carePlanId: String = ""

    // Looks up a view of the fragment's layout, or null when it is missing or of another type
    private inline fun <reified T : View> findView(id: Int): T? = try {
        view?.findViewById<View>(id) as? T
    } catch (e: ClassCastException) {
        null
    }

    /**
     * Each getter repeats the lookup on every access, with no caching. It returns null before the
     * layout is attached and after the view is destroyed, so calls made at those times do nothing
     * and no stale view is kept.
     */
    private val actionsTitleView: ButtonView? get() = findView(R.id.carePlanDetailsFragmentActionsTitle)
    private val actionsDividerView: View? get() = findView(R.id.carePlanDetailsFragmentActionsDivider)
    private val actionsIconView: ImageView? get() = findView(R.id.carePlanDetailsFragmentActionsIcon)
    private val actionsListView: RecyclerView? get() = findView(R.id.carePlanDetailsFragmentActionsList)

    private val cardView: MaterialCardView? get() = findView(R.id.carePlanDetailsFragmentCard)
    private val createdByPillView: PillView? get() = findView(R.id.carePlanDetailsFragmentCreatedByPill)
    private val createdOnPillView: PillView? get() = findView(R.id.carePlanDetailsFragmentCreatedOnPill)

    private val iconView: NavIconView? get() = findView(R.id.carePlanDetailsFragmentIcon)
    private val goalPillView: PillView? get() = findView(R.id.carePlanDetailsFragmentGoalPill)
    override val headerView: HeaderView? get() = findView(R.id.carePlanDetailsFragmentHeader)
    private val medicationsTitleView: ButtonView? get() = findView(R.id.carePlanDetailsFragmentMedicationsTitle)
    private val medicationsDividerView: View? get() = findView(R.id.carePlanDetailsFragmentMedicationsDivider)
    private val medicationsIconView: ImageView? get() = findView(R.id.carePlanDetailsFragmentMedicationsIcon)
    private val medicationsListView: RecyclerView? get() = findView(R.id.carePlanDetailsFragmentMedicationsList)
    private val nameView: BetterTextView? get() = findView(R.id.carePlanDetailsFragmentName)

    private val todosTitleView: ButtonView? get() = findView(R.id.carePlanDetailsFragmentTodosTitle)
    private val todosDividerView: View? get() = findView(R.id.carePlanDetailsFragmentTodosDivider)
    private val todosIconView: ImageView? get() = findView(R.id.carePlanDetailsFragmentTodosIcon)
    private val todosListView: RecyclerView? get() = findView(R.id.carePlanDetailsFragmentTodosList)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header, layout managers and dividers need the activity as a context. Without an
        // activity or a presenter, the lists get no adapter or layout manager and show no rows.
        val activity = hostActivity
        if (activity != null) {
            headerView?.bind(activity, localize(R.string.carePlanDetailsTitle))

            val presenter = presenterOrNull
            if (presenter != null) {
                // Each list gets its own adapter over the same presenter. The MemberType decides
                // which presenter methods give the row count and bind the rows.
                actionsListView?.adapter = MemberAdapter(presenter, MemberType.ACTION)
                actionsListView?.layoutManager = LinearLayoutManager(activity)
                actionsListView?.addItemDecoration(DividerDecoration(activity))

                medicationsListView?.adapter = MemberAdapter(presenter, MemberType.MEDICATION)
                medicationsListView?.layoutManager = LinearLayoutManager(activity)
                medicationsListView?.addItemDecoration(DividerDecoration(activity))

                todosListView?.adapter = MemberAdapter(presenter, MemberType.TODO)
                todosListView?.layoutManager = LinearLayoutManager(activity)
                todosListView?.addItemDecoration(DividerDecoration(activity))
            }
        }

        // The presenter is looked up at click time, so a click before injection does nothing
        // instead of failing.
        actionsTitleView?.setOnClickListener { presenterOrNull?.showError() }
        medicationsTitleView?.setOnClickListener { presenterOrNull?.showEmptyState() }
        todosTitleView?.setOnClickListener { presenterOrNull?.hideLoading() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.care_plan_details_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to happen here, before onViewCreated and onResume read presenterOrNull. If
        // hostActivity or di is null, injection is skipped and every presenter call becomes a
        // no-op.
        hostActivity?.di?.injectCarePlanDetailsFragment(this)
        // Both fallbacks give "": the first covers a missing key, the second a missing arguments
        // bundle.
        carePlanId = arguments?.getString(ID_KEY, "") ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Pairs with detach in onPause, so the presenter holds this view only while it is in the
        // foreground. Every return from a pause attaches again with the same id.
        presenterOrNull?.attach(this, carePlanId)
    }

    override fun onPause() {
        super.onPause()
        presenterOrNull?.detach()
    }

    override fun setCreatedOn(text: String) {
        createdOnPillView?.text = text
        // Visibility follows the text: setCreatedOn("") clears and hides the pill, and any
        // non-empty text shows it.
        createdOnPillView?.setVisible(text.isNotEmpty())
    }

    override fun setCreatedBy(text: String) {
        createdByPillView?.text = text
        createdByPillView?.setVisible(text.isNotEmpty())
    }

    /**
     * Hides the whole actions section. openMedicationSchedule is the call that shows it again,
     * with a new title.
     */
    override fun closeScreen() {
        actionsDividerView?.hideView()
        actionsIconView?.hideView()
        actionsTitleView?.hideView()
        actionsListView?.hideView()
    }

    /**
     * Hides the whole medications section. showErrorMessage shows it again, with a new title.
     */
    override fun navigateBack() {
        medicationsDividerView?.hideView()
        medicationsIconView?.hideView()
        medicationsTitleView?.hideView()
        medicationsListView?.hideView()
    }

    override fun dismissDialog() {
        actionsListView?.adapter?.notifyDataSetChanged()
    }

    override fun hideKeyboard() {
        medicationsListView?.adapter?.notifyDataSetChanged()
    }

    override fun onRetryClicked() {
        // Swaps this screen for the medications screen through the host activity. Nothing happens
        // when the fragment has no host.
        hostActivity?.replaceFragment(MedicationsFragment())
    }

    override fun openMedicationSchedule(title: String) {
        actionsTitleView?.text = title

        actionsDividerView?.showView()
        actionsIconView?.showView()
        actionsTitleView?.showView()
        actionsListView?.showView()
    }

    override fun onPageShown() {
        hostActivity?.replaceFragment(ActionsFragment())
    }

    override fun setName(name: String) {
        nameView?.text = name
    }

    override fun recordMedicationAction(title: String, text: String) {
        // Visibility depends only on the text, so a non-empty title with empty text leaves the
        // pill hidden.
        goalPillView?.title = title
        goalPillView?.text = text
        goalPillView?.setVisible(text.isNotEmpty())
    }

    override fun setLoadingVisible(visible: Boolean) {
        // The three pills take the flag as their active state even when there is no host activity.
        // The color changes below need the activity for theme lookups, so they are skipped without
        // one.
        createdByPillView?.isActive = visible
        createdOnPillView?.isActive = visible
        goalPillView?.isActive = visible

        hostActivity?.let {
            if (visible) {
                // When visible is true, each view gets its own theme color, and the card's color
                // comes from BaseAppTheme. When it is false, every color comes from AppTheme, and
                // the icon background and all three section icons share one color.
                cardView?.setCardBackgroundColor(it.getThemeColor(R.styleable.BaseAppTheme, 33))
                iconView?.setBackgroundColor(it.getThemeColor(R.styleable.AppTheme, 48))
                actionsIconView?.imageTintList = ColorStateList.valueOf(it.getThemeColor(R.styleable.AppTheme, 47))
                medicationsIconView?.imageTintList = ColorStateList.valueOf(it.getThemeColor(R.styleable.AppTheme, 50))
                todosIconView?.imageTintList = ColorStateList.valueOf(it.getThemeColor(R.styleable.AppTheme, 51))
            } else {
                cardView?.setCardBackgroundColor(it.getThemeColor(R.styleable.AppTheme, 11))
                iconView?.setBackgroundColor(it.getThemeColor(R.styleable.AppTheme, 49))
                actionsIconView?.imageTintList = ColorStateList.valueOf(it.getThemeColor(R.styleable.AppTheme, 49))
                medicationsIconView?.imageTintList = ColorStateList.valueOf(it.getThemeColor(R.styleable.AppTheme, 49))
                todosIconView?.imageTintList = ColorStateList.valueOf(it.getThemeColor(R.styleable.AppTheme, 49))
            }
        }
    }

    override fun refreshList() {
        todosListView?.adapter?.notifyDataSetChanged()
    }

    override fun requestPermission() {
        todosDividerView?.hideView()
        todosIconView?.hideView()
        todosTitleView?.hideView()
        todosListView?.hideView()
    }

    /**
     * Chooses which group of presenter calls a MemberAdapter uses for its count, binding and
     * clicks.
     */
    enum class MemberType {
        ACTION, MEDICATION, TODO
    }

    /**
     * Holds no data of its own: the count and every row come from the presenter on each call.
     * After presenter data changes, the matching refresh method has to notify this adapter, or the
     * list keeps showing old rows.
     */
    class MemberAdapter(private val presenter: HomeFeedMedicationsView, private val memberType: MemberType) :
        RecyclerView.Adapter<ItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(CarePlanMemberItemView(parent))
        }

        override fun getItemCount(): Int {
            // For example, a MEDICATION adapter whose presenter's getDayIndex() returns 3 shows
            // three rows.
            return when (memberType) {
                MemberType.ACTION -> presenter.getOffset()
                MemberType.MEDICATION -> presenter.getDayIndex()
                MemberType.TODO -> presenter.getItemCount()
            }
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            // The presenter fills the row view for the bound position.
            when (memberType) {
                MemberType.ACTION -> {
                    presenter.showScheduledMedications(holder.view, position)
                    // The click reads adapterPosition when the click happens instead of capturing
                    // position. It therefore reports the row's current place after moves that did
                    // not rebind it, and can pass RecyclerView.NO_POSITION (-1) while an adapter
                    // update is pending.
                    holder.view.setOnClickListener { presenter.scrollToPosition(holder.adapterPosition) }
                }
                MemberType.MEDICATION -> {
                    presenter.updateMedications(holder.view, position)
                    holder.view.setOnClickListener { presenter.setSelectedIndex(holder.adapterPosition) }
                }
                MemberType.TODO -> {
                    presenter.showMedications(holder.view, position)
                    holder.view.setOnClickListener { presenter.showMedicationCount(holder.adapterPosition) }
                }
            }
        }
    }

    override fun showErrorMessage(title: String) {
        medicationsTitleView?.text = title

        medicationsDividerView?.showView()
        medicationsIconView?.showView()
        medicationsTitleView?.showView()
        medicationsListView?.showView()
    }

    override fun showLoadingDialog() {
        hostActivity?.replaceFragment(TodosFragment())
    }

    override fun showSuccessMessage(title: String) {
        todosTitleView?.text = title

        todosDividerView?.showView()
        todosIconView?.showView()
        todosTitleView?.showView()
        todosListView?.showView()
    }

    /**
     * Keeps the row typed as CarePlanMemberItemView, so binding passes it to the presenter without
     * a cast.
     */
    class ItemViewHolder(val view: CarePlanMemberItemView) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * The same key is written by newInstance and read in onCreate; changing one without the
         * other loses the id.
         */
        private const val ID_KEY = "com.melmenex.myhealth.ui.synodor.details.id"

        /**
         * The only path shown that supplies a plan id. A plain constructor call leaves carePlanId
         * empty.
         */
        fun newInstance(id: String) = CarePlanDetailsFragment().apply {
            arguments = Bundle().apply { putString(ID_KEY, id) }
        }
    }
}
