/*
 * Shows a searchable list whose size, row types, row contents and click handling all come from an
 * injected presenter. Injection runs in onCreate, so the presenter must be in place before
 * onViewCreated builds the adapter; without it the list gets no adapter and every presenter call
 * is skipped. Search text changes and row clicks flow to the presenter. The presenter calls back
 * through notifyDataChanged, scrollToPosition and showInterviewDialog. It is attached on resume
 * and detached on pause, and an interview dialog's dismissal is reported back to it.
 */
package app.add

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di.AppComponent
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.interviews.InterviewDialog
import com.melmenex.myhealth.ui.widgets.EditTextView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.VariableScrollSpeedLinearLayoutManager
import com.melmenex.myhealth.util.hideKeyboard
import com.centivo.participant.R
import javax.inject.Inject

class AddFragment : ImagePickerFragment(), AddView {

    @Inject lateinit var injectedPresenter: AddPresenterImpl

    /**
     * Null until injection has run, which does not happen when onCreate finds no host activity or
     * component; callers use it with ?. so those calls become no-ops instead of throwing on an
     * uninitialized lateinit.
     */
    private val presenterOrNull: AddPresenter? get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    /**
     * Looked up on each access, so these are null before the view exists, after it is destroyed,
     * and if the id resolves to a view of another type.
     */
    private val recyclerView: RecyclerView? get() = view?.findViewById<View>(R.id.addFragmentList) as? RecyclerView
    private val searchView: EditTextView? get() = view?.findViewById<View>(R.id.addFragmentSearch) as? EditTextView

    override val headerView: HeaderView? get() = view?.findViewById<View>(R.id.addFragmentHeader) as? HeaderView

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        hostActivity?.di?.injectAddFragment(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.add_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let { headerView?.bind(it, this.localize(R.string.add)) }

        searchView?.apply {
            hint = localize(R.string.search)
            setOnTextChangeListener { s -> presenterOrNull?.onSearchTextChanged(s) }
            setOnEditorActionListener { textView, actionId, keyEvent ->
                onSearchEditorAction(this, textView, actionId, keyEvent)
            }
        }

        presenterOrNull?.run {
            hostActivity?.di?.let { di ->
                recyclerView?.apply {
                    // this@run is the presenter; the adapter asks it for the count, view types and
                    // row contents.
                    adapter = AddAdapter(this@run, di)
                    layoutManager = VariableScrollSpeedLinearLayoutManager(context, RecyclerView.VERTICAL)
                }
            }
        }

    }

    override fun notifyDataChanged() {
        recyclerView?.adapter?.notifyDataSetChanged()
    }

    override fun scrollToPosition(position: Int) {
        recyclerView?.smoothScrollToPosition(position)
    }

    override fun onResume() {
        super.onResume()
        // Paired with detach in onPause; the presenter holds this view only between the two calls.
        presenterOrNull?.attach(this)
    }

    override fun onPause() {
        super.onPause()
        presenterOrNull?.detach()
    }

    inner class AddAdapter(
        private val presenter: AddPresenter,
        private val di: AppComponent
    ) : RecyclerView.Adapter<AddItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddItemViewHolder {
            // Maps the presenter's view type to a layout: 0 and 1 are heading and its skeleton, 2
            // and 3 are interview and its skeleton, and 5 is the chart skeleton; any other value,
            // 4 included, falls to the plain chart layout.
            val layout = when (viewType) {
                0 -> R.layout.add_item_heading
                1 -> R.layout.add_item_heading_skeleton
                2 -> R.layout.add_item_interview
                3 -> R.layout.add_item_interview_skeleton
                5 -> R.layout.add_item_chart_skeleton
                else -> R.layout.add_item_chart
            }
            val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return AddItemViewHolder(view, presenter, di)
        }

        override fun onBindViewHolder(holder: AddItemViewHolder, position: Int) {
            presenter.renderItem(holder, position)
            holder.apply {
                // Hides the keyboard before forwarding the click, so the search keyboard is closed
                // before the presenter handles the row.
                itemView.setOnClickListener {
                    hostActivity?.hideKeyboard()
                    presenter.onItemClick(position)
                }
            }
        }

        override fun getItemViewType(position: Int): Int = presenter.getItemViewType(position)
        override fun getItemCount(): Int = presenter.count

    }

    /**
     * Returns true for every action, so the editor consumes each one; only DONE has an effect,
     * hiding the keyboard and clearing focus from the search field.
     */
    private fun onSearchEditorAction(etv: EditTextView, view: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> etv.hideKeyboard(clearFocus = true)
        }
        return true
    }

    override fun showInterviewDialog(id: String, questionId: String, isMedication: Boolean) {
        hostActivity?.let {
            InterviewDialog(it, id, questionId, isMedication).apply {
                // Any dismissal, however it is triggered, reaches the presenter through
                // onInterviewDismissed.
                setOnDismissListener { onInterviewDismiss(it) }
                show()
            }
        }
    }

    private fun onInterviewDismiss(d: DialogInterface?) {
        presenterOrNull?.onInterviewDismissed()
    }

}
