/*
 * Shows one medication statement's dose history in a RecyclerView whose rows, view types and
 * binding all come from MedicationHistoryPresenter. The statement id travels in the fragment
 * arguments from newInstance to onCreate, which also asks the host's component to inject the
 * presenter. onViewCreated wires the adapter, onResume attaches the presenter with the id and
 * onPause detaches it, while the presenter calls back into showTitle, showEmpty and refreshList.
 */
package medications.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.medication2.MedicationTakenItemView
import com.centivo.participant.R
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.setTextOrHide
import javax.inject.Inject

/** Lists the doses recorded for one medication statement (opened from its details screen). */
class MedicationHistoryFragment : ImagePickerFragment(), MedicationHistoryView {

    @Inject lateinit var injectedPresenter: MedicationHistoryPresenter

    /**
     * Null until injection has set the lateinit field, so every use below is skipped instead of
     * throwing when no presenter was provided.
     */
    private val presenter: MedicationHistoryPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    private var statementId = ""

    /**
     * These lookups run on every access, so they return null before the view is created or after
     * it is gone.
     */
    override val headerView: HeaderView?
        get() = view?.findViewById<View>(R.id.medicationHistoryFragmentHeader) as? HeaderView

    private val list: RecyclerView?
        get() = view?.findViewById<View>(R.id.medicationHistoryFragmentList) as? RecyclerView

    private val emptyText: BetterTextView?
        get() = view?.findViewById<View>(R.id.medicationHistoryFragmentEmpty) as? BetterTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves the id empty, and that empty id is still passed to the
        // presenter on attach.
        statementId = arguments?.getString(STATEMENT_ID) ?: ""
        hostActivity?.di?.injectMedicationHistoryFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.medication_history_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter?.let { presenter ->
            list?.layoutManager = LinearLayoutManager(context)
            list?.adapter = TakenAdapter(presenter)
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching on every resume launches a new fetch each time the screen returns to the
        // foreground.
        presenter?.attach(this, statementId)
    }

    override fun onPause() {
        super.onPause()
        presenter?.detach()
    }

    override fun showTitle(title: String) {
        hostActivity?.let { headerView?.bind(it, title) }
    }

    override fun showEmpty(message: String?) {
        emptyText?.setTextOrHide(message)
    }

    override fun refreshList() {
        // The whole set is redrawn because the count can jump, for example from 3 skeleton rows to
        // however many doses loaded.
        list?.adapter?.notifyDataSetChanged()
    }

    class TakenViewHolder(val item: MedicationTakenItemView) : RecyclerView.ViewHolder(item)

    class TakenAdapter(private val presenter: MedicationHistoryPresenter) : RecyclerView.Adapter<TakenViewHolder>() {
        /**
         * The presenter's view type, 0 while loading and 1 after, is handed to the item view's
         * constructor.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TakenViewHolder(MedicationTakenItemView(parent, viewType))
        override fun onBindViewHolder(holder: TakenViewHolder, position: Int) = presenter.renderItem(holder.item, position)
        override fun getItemCount() = presenter.count
        override fun getItemViewType(position: Int) = presenter.getItemViewType(position)
    }

    companion object {
        private const val STATEMENT_ID = "com.melmenex.myhealth.ui.medications.history.statementId"

        fun newInstance(statementId: String): MedicationHistoryFragment = MedicationHistoryFragment().apply {
            arguments = Bundle().apply { putString(STATEMENT_ID, statementId) }
        }
    }
}
