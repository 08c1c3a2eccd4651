/*
 * Shows surveys in two section lists, one for available surveys and one for completed ones. Each
 * list's adapter asks the presenter for counts, view types, binding and clicks, passing a flag
 * that picks the list (true for completed). The presenter is injected through the host activity in
 * onCreate, attached in onResume and detached in onPause, so its calls into this view come only
 * while the fragment is resumed. In return the presenter refreshes the lists, opens an interview
 * dialog whose dismissal is reported back, or shows an error snackbar.
 */
package app.surveys

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.surveys.items.SurveyItemView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.interviews.InterviewDialog
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.SectionView
import com.centivo.participant.R
import javax.inject.Inject

class SurveysFragment : ImagePickerFragment(), SurveysView {

    /**
     * Set by the injection in onCreate; read only through the nullable presenter property.
     */
    @Inject
    lateinit var injectedPresenter: SurveysPresenterImpl
    /**
     * Keeps the open dialog so that a later call to showInterviewDialog can reach it before
     * replacing it.
     */
    var interviewDialog: InterviewDialog? = null

    /**
     * Looked up again on each access, so it is null before the view exists, after it is gone, or
     * when the id belongs to a view of another type.
     */
    override val headerView: HeaderView?
        get() = try {
            this.view?.findViewById<View>(R.id.surveysFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }
    private val availableSection: SectionView?
        get() = try {
            this.view?.findViewById<View>(R.id.surveysFragmentAvailable) as? SectionView
        } catch (e: ClassCastException) {
            null
        }
    private val completedSection: SectionView?
        get() = try {
            this.view?.findViewById<View>(R.id.surveysFragmentCompleted) as? SectionView
        } catch (e: ClassCastException) {
            null
        }

    // Null until the presenter has been injected
    private val presenter: SurveysPresenter?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity?.di?.injectSurveysFragment(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.surveys_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.surveys))
        }

        // Without an injected presenter the sections get no titles and no adapters.
        presenter?.let { presenter ->
            availableSection?.let {
                it.title = localize(R.string.available)
                it.noDataTitle = localize(R.string.noSurveysTitle)
                it.noDataMessage = localize(R.string.noSurveysDescription)
                // false marks this adapter as the available list; the completed section below
                // passes true and sets no empty-state message.
                it.setListAdapter(SurveyAdapter(presenter, false))
            }

            completedSection?.let {
                it.title = localize(R.string.surveysHistory)
                it.noDataTitle = localize(R.string.noCompletedSurveys)
                it.setListAdapter(SurveyAdapter(presenter, true))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Paired with detach in onPause, so the presenter holds this view only between resume and
        // pause.
        presenter?.attach(this)
    }

    override fun onPause() {
        super.onPause()
        presenter?.detach()
    }

    /**
     * This only asks both sections to refresh; the survey data itself is held by the presenter.
     */
    override fun clearSections() {
        availableSection?.refreshList()
        completedSection?.refreshList()
    }

    override fun showInterviewDialog(id: String, questionId: String, showCompleted: Boolean) {
        // The previous dialog, if any, gets showMessage(null) first; with no host activity the old
        // reference is kept and nothing new is shown.
        interviewDialog?.showMessage(null)

        hostActivity?.let { activity ->
            interviewDialog = InterviewDialog(activity, id, questionId, showCompleted)
            // Every dismissal is passed on to the presenter.
            interviewDialog?.setOnDismissListener { di -> onDialogDismissed(di) }
            interviewDialog?.show()
        }
    }

    override fun showErrorMessage(message: String, callback: (() -> Unit)?) {
        showSnackbar(message, callback)
    }

    private fun onDialogDismissed(di: DialogInterface) {
        presenter?.onDialogDismissed()
    }

    class SurveyViewHolder(val view: SurveyItemView) : RecyclerView.ViewHolder(view)
    class SurveyAdapter(private val presenter: SurveysPresenter, private val showCompleted: Boolean) : RecyclerView.Adapter<SurveyViewHolder>() {
        override fun getItemCount(): Int {
            return presenter.getItemCount(showCompleted)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SurveyViewHolder {
            // viewType is the value returned by getItemViewType, so the presenter decides which
            // item layout is built.
            return SurveyViewHolder(SurveyItemView(parent, viewType))
        }

        override fun getItemViewType(position: Int): Int {
            return presenter.getItemViewType(position, showCompleted)
        }

        override fun onBindViewHolder(holder: SurveyViewHolder, position: Int) {
            presenter.bindItem(position, holder.view, showCompleted)
            // The listener is set again on each bind and reads adapterPosition at click time
            // rather than capturing position, so shifted items report their current index; the
            // value is -1 (NO_POSITION) once the holder has left the adapter.
            holder.view.setOnActionClickListener {
                presenter.onActionClicked(holder.adapterPosition, showCompleted)
            }
        }
    }
}
