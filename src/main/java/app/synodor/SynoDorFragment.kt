/*
 * Shows care plans in two lists, an active RecyclerView and an inactive section, both driven by
 * one presenter that the host activity's di injects in onCreate. Each adapter hands its item
 * count, view type, binding and clicks to the presenter, passing a flag for which list it serves.
 * The presenter is attached in onResume and detached in onPause, and the SynoDorView callbacks
 * switch the lists and empty views on and off. A Navigator request for SynoDor that carries an id
 * opens that plan's details fragment.
 */
package app.synodor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.careplan.ActiveCarePlanView
import app.synodor.details.CarePlanDetailsFragment
import app.main.AppThemeAttrs
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.synodor.item.CarePlanItemView
import com.melmenex.myhealth.ui.widgets.EmptyStateView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.SectionView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.replaceFragment
import com.centivo.participant.R
import navigation.Navigator

class SynoDorFragment : ImagePickerFragment(), SynoDorView {

  /**
   * Set only by the injection in onCreate; findPresenter returns null until then instead of throwing, so
   * every caller skips its work when injection has not run.
   */
  lateinit var injectedPresenter: SynoDorPresenter

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.care_plans_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Without a host activity the header, both adapters and the inactive title stay unset; only
    // the empty-view texts below are still filled in.
    hostActivity?.let { activity ->
      headerView?.bind(
        ctx = activity,
        title = localize(R.string.synoDor)
      )

      // Adapters are created only once injection has run, so the lists have no adapter and show no
      // rows before then.
      findPresenter()?.let { presenter ->
        activeListView?.let {
          it.layoutManager = LinearLayoutManager(activity)
          it.adapter = ActivePlanAdapter(presenter)
        }

        inactiveSectionView?.let {
          it.title = localize(R.string.synoDorInactiveTitle)
          // 5dp of space between the inactive plans, on the theme's list background.
          it.setListAdapter(
            adapter = InactivePlanAdapter(presenter),
            dividerResource = 5,
            backgroundColor = hostActivity?.getThemeColor(AppThemeAttrs.AppTheme, 11)
          )
        }
      }
    }
    activeEmptyView?.let {
      it.title = localize(R.string.synoDorActiveEmptyTitle)
      it.message = localize(R.string.synoDorActiveEmptyMessage)
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    hostActivity?.di?.injectSynoDorFragment(this)
  }

  override fun onResume() {
    super.onResume()
    // Paired with detach in onPause; both are skipped when injection has not happened.
    findPresenter()?.attach(this)
  }

  override fun onPause() {
    super.onPause()
    findPresenter()?.detach()
  }

  override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
    super.onNavigatorRequest(request)
    when (request.target) {
      Navigator.NavigationTarget.SynoDor -> {
        hostActivity?.clearActiveNavigatorRequest()
        // The request is cleared before the id check, so a SynoDor request without an id is
        // still consumed and does nothing.
        val id = request.id ?: return
        openCarePlan(id)
      }
      else -> {}
    }
  }

  /**
   * Looked up again on each access, so this is null before the view exists or when the found view
   * is not a HeaderView.
   */
  override val headerView: HeaderView? get() = view?.findViewById<View>(R.id.synoDorFragmentHeader) as? HeaderView

  /**
   * Neither branch shows a progress state: true redraws every row of the active list from the
   * presenter, and false refreshes the inactive section's list.
   */
  override fun setLoading(loading: Boolean) {
    if (loading) {
      activeListView?.adapter?.notifyDataSetChanged()
    } else {
      inactiveSectionView?.refreshList()
    }
  }

  override fun showEmptyState() {
    activeEmptyView?.showView()
  }

  override fun showCompletedEmpty() {
    inactiveSectionView?.hideView()
  }

  override fun showList() {
    activeEmptyView?.hideView()
  }

  override fun hideEmptyState() {
    activeListView?.showView()
  }

  override fun showCompletedList() {
    inactiveSectionView?.showView()
  }

  override fun hideList() {
    activeListView?.hideView()
  }

  /**
   * Swaps the host activity's current fragment for the details of this id, and does nothing when
   * there is no host activity.
   */
  override fun openCarePlan(id: String) {
    hostActivity?.replaceFragment(CarePlanDetailsFragment.newInstance(id))
  }

  /*
   * Private
   */

  private fun findPresenter(): SynoDorPresenter? = takeIf { ::injectedPresenter.isInitialized }?.injectedPresenter

  /**
   * Each of these is looked up afresh on every access and is null before the view is created or
   * after it is gone, so callers guard with safe calls.
   */
  private val activeListView get() = view?.findViewById<View>(R.id.synoDorFragmentActiveList) as? RecyclerView
  private val activeEmptyView get() = view?.findViewById<View>(R.id.synoDorFragmentActiveEmpty) as? EmptyStateView
  private val inactiveSectionView get() = view?.findViewById<View>(R.id.synoDorFragmentInactive) as? SectionView

  /*
   * View holders/Adapters
   */

  class ActivePlanViewHolder(val view: ActiveCarePlanView) : RecyclerView.ViewHolder(view)
  /**
   * Holds no data of its own; every count, type and row comes from the presenter with active =
   * true.
   */
  class ActivePlanAdapter(private val presenter: SynoDorPresenter) : RecyclerView.Adapter<ActivePlanViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivePlanViewHolder {
      // The view type the presenter returns for this position is handed to the row view, which
      // decides its layout from it.
      val view = ActiveCarePlanView(parent, viewType)
      return ActivePlanViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActivePlanViewHolder, position: Int) {
      presenter.bindItem(holder.view, position, active = true)
      // adapterPosition is read when the click happens, not the position at bind time, so a click
      // reports the row's current place after inserts or removals.
      holder.view.setOnClickListener { presenter.onItemClick(holder.adapterPosition, active = true) }
    }

    override fun getItemCount() = presenter.getItemCount(active = true)
    override fun getItemViewType(position: Int) = presenter.getItemViewType(position, active = true)
  }

  class InactivePlanViewHolder(val view: CarePlanItemView) : RecyclerView.ViewHolder(view)
  class InactivePlanAdapter(private val presenter: SynoDorPresenter) : RecyclerView.Adapter<InactivePlanViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InactivePlanViewHolder {
      // The view type is ignored here, so every inactive row is the same CarePlanItemView, built
      // with isActive = false.
      return InactivePlanViewHolder(CarePlanItemView(parent, isActive = false))
    }

    override fun onBindViewHolder(holder: InactivePlanViewHolder, position: Int) {
      presenter.bindItem(holder.view, position, active = false)
      holder.view.setOnClickListener { presenter.onItemClick(holder.adapterPosition, active = false) }
    }

    /**
     * Count and type are asked of the presenter with active = false, the same presenter as the
     * active list.
     */
    override fun getItemCount() = presenter.getItemCount(active = false)
    override fun getItemViewType(position: Int) = presenter.getItemViewType(position, active = false)
  }
}
