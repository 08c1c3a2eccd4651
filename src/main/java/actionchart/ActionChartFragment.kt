/*
 * Shows one action's chart and lets the user change its scope and date range, page dates and share
 * an exported file. newInstance stores the action id, name and type as arguments, onCreate reads
 * them back, and onResume hands them to the presenter through openChart. The presenter then drives
 * the screen through the ChartView callbacks, and onPause detaches it. Every child view is looked
 * up again on each access and may be null before the layout exists or after it is gone, so each
 * use is null-guarded and silently does nothing when the view is missing.
 */
package actionchart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.app.ShareCompat
import androidx.core.content.FileProvider
import app.chart2.ChartView as ReadingsChartView
import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.select.SelectView
import com.melmenex.myhealth.ui.widgets.text.TextInputView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.makeInvisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import app.common.data.SelectOption
import java.io.File
import org.threeten.bp.LocalDate

class ActionChartFragment : ImagePickerFragment(), ChartView {

    /**
     * These three values start empty, are filled from the arguments in onCreate and are passed
     * unchanged to openChart on every resume.
     */
    private var actionId = ""
    private var actionName = ""
    private var actionType = ""

    /**
     * This is set by injection in onCreate and only read through presenter. If injection never
     * ran, every presenter call below is skipped.
     */
    lateinit var injectedPresenter : ActionChartPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    )
    = inflater.inflate(R.layout.action_chart_fragment, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must happen before onResume uses the presenter. If there is no host activity
        // or no di, the presenter stays uninitialised and the screen never loads.
        hostActivity?.di?.injectActionChartFragment(this)

        // A missing bundle or key yields an empty string rather than null.
        actionId =
            arguments?.getString("com.melmenex.myhealth.ui.actions.chart.actionId")
                .orEmpty()

        actionName =
            arguments?.getString("com.melmenex.myhealth.ui.actions.chart.name")
                .orEmpty()

        actionType =
            arguments?.getString("com.melmenex.myhealth.ui.actions.chart.type")
                .orEmpty()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The header and the two date inputs get their dependencies only when a host activity is
        // present.
        hostActivity?.let { activity ->
            headerView
                ?.bind(
                    activity,
                    title = localize(R.string.actionChartTitle)
                )
            startDateView?.injectDependencies(activity.di)
            endDateView?.injectDependencies(activity.di)
        }

        // A null selection sends the literal "week" to the presenter.
        scopeSelect?.setSelectionListener { option ->
            presenter?.showError(option?.value ?: "week")
        }

        // These method references take the clicked view, which both handlers ignore.
        previousDateButton?.setOnClickListener(::onPreviousClicked)
        nextDateButton?.setOnClickListener(::onNextClicked)

        startDateView?.setLabelAndDateListener(localize(R.string.startDate)) { date ->
            presenter?.showStartDate(date)
        }

        endDateView?.setLabelAndDateListener(localize(R.string.endDate)) { date ->
            presenter?.showEndDate(date)
        }

        downloadButton?.configure(localize(R.string.actionChartShareButton)) {
            presenter?.showLoading()
        }

        // The name from the arguments is shown at once, before the presenter is attached.
        setName(actionName)
    }

    override fun onResume() {
        super.onResume()

        // Each openChart here is paired with detach in onPause, so the presenter holds this view only
        // between those two calls.
        presenter?.openChart(
            view = this,
            actionId = actionId,
            actionName = actionName,
            actionType = actionType
        )
    }

    override fun onPause() {
        super.onPause()

        presenter?.detach()
    }

    override val headerView: HeaderView?
        get() = view?.findViewById(R.id.actionChartFragmentHeader)

    /**
     * If the select view is missing, neither the options nor the selected value are applied.
     */
    override fun showChartSeries(options: List<SelectOption<String>>, value: String) {
        (scopeSelect ?: return).apply {
            setOptions(options)
            setSelectedOption(value)
        }
    }

    override fun setEmptyVisible(visible: Boolean) {
        if (visible) {
            startDateView?.showView()
            endDateView?.showView()
        } else {
            startDateView?.hideView()
            endDateView?.hideView()
        }
    }

    override fun setExportEnabled(enabled: Boolean) {
        downloadButton?.setLoading(enabled)
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            previousDateButton?.showView()
            nextDateButton?.showView()
        } else {
            previousDateButton?.makeInvisible()
            nextDateButton?.makeInvisible()
        }
    }

    override fun showChart(
        scope: String,
        chartType: String,
        details: ChartDetails,
        meta: ChartReadingsMeta
    ) {
        // The old chart is removed first, so repeated calls replace it instead of stacking charts.
        // If there is no host activity, the wrapper is left empty.
        chartsWrapper
            ?.let { wrapper ->
                wrapper.removeAllViews()

                hostActivity?.let { activity ->
                    wrapper.addView(
                        ReadingsChartView(
                            chartType,
                            scope,
                            details,
                            meta,
                            activity
                        ).apply {
                            // The new chart view gets the activity's dependencies before it is
                            // added to the wrapper.
                            injectDependencies(activity.di)
                        }
                    )
                }
            }
    }

    override fun showTitle(label: String) {
        (dateView ?: return).text = label
    }

    override fun showFromDate(date: LocalDate) {
        (startDateView ?: return).date = date
    }

    /**
     * The end date also becomes the start input's maxDate, so the start input's upper bound
     * follows every change to the end date.
     */
    override fun showToDate(date: LocalDate) {
        endDateView?.date = date
        startDateView?.maxDate = date
    }

    /**
     * FileProvider.getUriForFile throws if the authority does not match a declared provider or the
     * file lies outside its configured paths. The MIME type is looked up for "pdf" whatever the
     * file's name.
     */
    override fun showExportedFile(file: File) {
        hostActivity?.let { activity ->
            FileProvider.getUriForFile(
                activity,
                "com.centivo.participant.fileprovider",
                file
            ).run {
                // The URI is passed as the share stream, and the user picks the receiving app from
                // the system chooser.
                ShareCompat.IntentBuilder(activity)
                    .setStream(this)
                    .setType(MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"))
                    .startChooser()
            }
        }
    }

    /**
     * This is public, and it does nothing when the name view is absent.
     */
    fun setName(name: String) {
        (nameView?: return).text = name
    }

    private fun onPreviousClicked(button: View) {
        presenter?.showEmpty()
    }

    private fun onNextClicked(button: View) {
        presenter?.dismissLoading()
    }

    /**
     * This returns null instead of throwing when injection has not run, which is why every call
     * site uses ?.
     */
    private val presenter: ChartContract?
        get() = if (::injectedPresenter.isInitialized) injectedPresenter else null


    /**
     * The safe cast gives null when the view is absent or of another type.
     */
    private val nameView: BetterTextView?
        get() = try {
            view?.findViewById<View>(R.id.actionChartFragmentActionName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val chartsWrapper: LinearLayout?
        get() = view?.findViewById(R.id.actionChartFragmentChartsWrapper)

    private val dateView: BetterTextView?
        get() = view?.findViewById(R.id.actionChartFragmentDate)

    private val endDateView: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.actionChartFragmentEndDate) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    private val nextDateButton: ImageView?
        get() = view?.findViewById(R.id.actionChartFragmentNextDate)

    private val previousDateButton: ImageView?
        get() = view?.findViewById(R.id.actionChartFragmentPreviousDate)

    private val scopeSelect: SelectView<String>?
        get() = view?.findViewById(R.id.actionChartFragmentScope)

    private val downloadButton: ButtonView?
        get() = try {
            view?.findViewById<View>(R.id.actionChartFragmentDownloadButton) as? ButtonView
        } catch (e: ClassCastException) {
            null
        }

    private val startDateView: TextInputView?
        get() = try {
            view?.findViewById<View>(R.id.actionChartFragmentStartDate) as? TextInputView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * The factory pairs with onCreate: the bundle is the only way the fragment receives its
     * action.
     */
    companion object {

        /**
         * The keys written here are the ones read back in onCreate; renaming one on only one side leaves
         * that field empty.
         */
        fun newInstance(id: String, name: String, type: String): ActionChartFragment {
            val args = Bundle().apply {
                putString("com.melmenex.myhealth.ui.actions.chart.actionId", id)
                putString("com.melmenex.myhealth.ui.actions.chart.name", name)
                putString("com.melmenex.myhealth.ui.actions.chart.type", type)
            }

            // The arguments are attached at creation, before the fragment is added, so they are
            // already present when onCreate reads them.
            return ActionChartFragment().apply {
                arguments = args
            }
        }
    }
}
