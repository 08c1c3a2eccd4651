/*
 * Shows a screen where one chart reading is edited or deleted. newInstance stores the chart type
 * and a parcelable copy of the reading in the fragment arguments. onCreate injects the presenter
 * and reads those arguments back. onResume attaches the presenter with them and onPause detaches
 * it. The presenter drives the screen through showForm, setSaveLoading and close. The header save
 * action, the delete button and form edits are passed back to the presenter. If injection did not
 * happen, every one of these forwards does nothing.
 */
package lorrador

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.form.FormView2
import com.melmenex.myhealth.models.common.form.FormSchema
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.hideKeyboard
import com.melmenex.myhealth.util.setButtonViewTextAndClick
import com.centivo.participant.R
import javax.inject.Inject
import kotlinx.parcelize.Parcelize
import model.EmptyBody

/**
 * These keys are written in newInstance and read back in onCreate. Both places must use the same
 * strings.
 */
private const val EXTRA_CHART_TYPE = "com.melmenex.myhealth.ui.dorreza.details.history.edit.type"
private const val EXTRA_CHART_READING = "com.melmenex.myhealth.ui.dorreza.details.history.edit.reading"

class LorraDorFragment : ImagePickerFragment(), LorraDorView {

    companion object {

        /**
         * The reading is wrapped in ParcelableChartReading so putParcelable can store it. onCreate
         * turns it back into a ChartReading with toChartReading.
         */
        fun newInstance(chartType: String, reading: ChartReading): LorraDorFragment {
            val arguments = Bundle().apply {
                putString(EXTRA_CHART_TYPE, chartType)
                putParcelable(EXTRA_CHART_READING, ParcelableChartReading.fromChartReading(reading))
            }
            return LorraDorFragment().apply {
                this.arguments = arguments
            }
        }
    }

    /**
     * These defaults stay in place when the arguments are missing: an empty chart type and a
     * default ChartReading.
     */
    private var chartType = ""
    private var reading: ChartReading = ChartReading()
    /**
     * These view lookups return null before onCreateView and after the view is destroyed, so
     * callers use them null-safely.
     */
    private val deleteButton get() = view?.findViewById<ButtonView?>(R.id.lorraDorFragmentDelete)
    override val headerView: HeaderView? get() = view?.findViewById(R.id.lorraDorFragmentHeader)
    /**
     * Null when injection was skipped because hostActivity or its di was null in onCreate. Every
     * presenter call then does nothing.
     */
    private val presenterOrNull: LorraDorPresenter? get() = if (::injectedPresenter.isInitialized) injectedPresenter else null
    private val titleView get() = view?.findViewById<BetterTextView?>(R.id.lorraDorFragmentTitle)
    private val formWrapper get() = view?.findViewById<FrameLayout?>(R.id.lorraDorFragmentFormWrapper)

    @Inject
    lateinit var injectedPresenter: LorraDorPresenterImpl

    override fun close() {
        // With no host activity, close does nothing.
        hostActivity?.finish()
    }

    /**
     * Injection and argument reading happen here, before onResume passes the presenter, chartType and
     * reading to attach.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity?.di?.injectLorraDorFragment(this)
        arguments?.run {
            // A missing type key gives an empty string. If the reading is missing or has another
            // type, the default reading is kept.
            chartType = getString(EXTRA_CHART_TYPE) ?: ""
            (getParcelable<Parcelable>(EXTRA_CHART_READING) as? ParcelableChartReading)?.let {
                reading = it.toChartReading()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.edit_reading_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        // These fields are set only in onCreate, so every resume passes the presenter the same
        // values from the arguments.
        presenterOrNull?.attach(this, chartType, reading)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header and its save action are bound only while a host activity exists.
        hostActivity?.let { headerView?.bind(it, actionText = localize(R.string.saveButton)) { presenterOrNull?.onSaveClicked() } }
        deleteButton?.setButtonViewTextAndClick(localize(R.string.deleteButton)) { presenterOrNull?.onDeleteClicked() }
    }

    override fun showForm(title: String, schema: FormSchema, value: EmptyBody) {
        titleView?.text = title
        formWrapper?.run {
            // The old form is removed only when both the activity and the header's action button
            // exist. Otherwise the current content stays.
            hostActivity?.let { activity -> headerView?.actionButtonView?.let { actionButtonView ->
                removeAllViews()
                addView(FormView2(activity, activity.di, schema, value, actionButtonView).apply {
                    // Every edit in the form is forwarded to the presenter as the new value.
                    setOnValueChangeListener { presenterOrNull?.onValueChanged(it) }
                })
            } }
        }
    }

    override fun onDestroy() {
        // The keyboard is hidden before super.onDestroy, while hostActivity can still be reached.
        hostActivity?.hideKeyboard()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // This is the counterpart of attach in onResume, so the presenter is attached only while
        // the fragment is resumed.
        presenterOrNull?.detach()
    }

    override fun setSaveLoading(loading: Boolean) {
        headerView?.setActionLoading(loading)
    }

    @Parcelize
    private data class ParcelableChartReading(
        val color: String? = null,
        val context: String? = null,
        val contextLabel: String? = null,
        val diastolic: Double? = null,
        val diastolicColor: String? = null,
        val group: String? = null,
        val localTime: String = "2020-10-22 13:14:15",
        val max: Double? = null,
        val mean: Double? = null,
        val min: Double? = null,
        val shape: String? = null,
        val source: String? = null,
        val state: String? = null,
        val systolic: Double? = null,
        val systolicColor: String? = null,
        val time: String = "2020-10-22 21:14:15",
        val value: Double? = null,
        val valueLabel: String? = null
    ) : Parcelable {

        companion object {

            /**
             * Copies each field one to one. A field added to ChartReading must be added here and
             * in toChartReading, or it is lost on the trip through the arguments.
             */
            fun fromChartReading(reading: ChartReading) = ParcelableChartReading(
                color = reading.color,
                context = reading.context,
                contextLabel = reading.contextLabel,
                diastolic = reading.diastolic,
                diastolicColor = reading.diastolicColor,
                group = reading.group,
                localTime = reading.localTime,
                max = reading.max,
                mean = reading.mean,
                min = reading.min,
                shape = reading.shape,
                source = reading.source,
                state = reading.state,
                systolic = reading.systolic,
                systolicColor = reading.systolicColor,
                time = reading.time,
                value = reading.value,
                valueLabel = reading.valueLabel
            )
        }

        /**
         * Rebuilds the ChartReading from exactly the fields that fromChartReading stored.
         */
        fun toChartReading() = ChartReading(
            color = color,
            context = context,
            contextLabel = contextLabel,
            diastolic = diastolic,
            diastolicColor = diastolicColor,
            group = group,
            localTime = localTime,
            max = max,
            mean = mean,
            min = min,
            shape = shape,
            source = source,
            state = state,
            systolic = systolic,
            systolicColor = systolicColor,
            time = time,
            value = value,
            valueLabel = valueLabel
        )
    }
}
