/*
 * Shows a screen where the user picks tracking options as checkable chips and then submits or
 * cancels. A placeholder skeleton layout stays visible until clearOptions swaps it for the real
 * content. The fragment only displays things: clicks and chip changes go to the injected
 * presenter, and the presenter drives it back through the TrackingView calls for texts, options,
 * submit state, errors and closing. The presenter is attached in onViewCreated and detached in
 * onDestroyView, so it only talks to a live view. Injection must happen in onCreate first, or
 * every presenter call is silently skipped.
 */
package app.onboarding.tracking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.models.common.Option
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.enableView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import javax.inject.Inject

class ConfigureTrackingFragment : ImagePickerFragment(), TrackingView {

    /**
     * Filled by the host's injector in onCreate; it stays uninitialised if the host activity or
     * its injector is null.
     */
    @Inject
    lateinit var injectedPresenter: ConfigureTrackingPresenter

    /**
     * Null until injection has run, so listeners and lifecycle calls become no-ops instead of
     * throwing UninitializedPropertyAccessException.
     */
    private val presenterOrNull: TrackingPresenter?
        get() {
            return if (::injectedPresenter.isInitialized) injectedPresenter else null
        }

    /**
     * Each view getter looks the view up on every access and gives null before onCreateView or
     * after onDestroyView, so presenter calls outside that window change nothing.
     */
    private val cancelButton: Button?
        get() = view?.findViewById(R.id.configureTrackingCancel)

    /**
     * Resolved on each call; if the hosting activity does not implement CloseListener, close()
     * does nothing.
     */
    private val closeListener: CloseListener?
        get() = activity as? CloseListener

    private val optionsGroup: ChipGroup?
        get() = view?.findViewById(R.id.configureTrackingOptions)

    private val skeletonCancelButton: Button?
        get() = view?.findViewById(R.id.configureTrackingSkeletonCancel)

    private val skeletonOptionsGroup: ChipGroup?
        get() = view?.findViewById(R.id.configureTrackingSkeletonOptions)

    private val skeletonSubmitButton: Button?
        get() = view?.findViewById(R.id.configureTrackingSkeletonSubmit)

    private val skeletonTitleLine1: TextView?
        get() = view?.findViewById(R.id.configureTrackingSkeletonTitleLine1)

    private val skeletonTitleLine2: TextView?
        get() = view?.findViewById(R.id.configureTrackingSkeletonTitleLine2)

    private val submitButton: Button?
        get() = view?.findViewById(R.id.configureTrackingSubmit)

    private val titleView: TextView?
        get() = view?.findViewById(R.id.configureTrackingTitle)

    /**
     * Implemented by the hosting activity to act when the presenter asks for this screen to close.
     */
    interface CloseListener {
        fun onCloseRequested()
    }

    /**
     * Swaps the placeholder skeleton views for the real title, options and buttons; the chips
     * themselves come from setOptions.
     */
    override fun clearOptions() {
        hideSkeleton()
        showContent()
    }

    override fun close() {
        closeListener?.onCloseRequested()
    }

    override fun hideEmptyState() {
        submitButton?.enableView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity?.di?.injectConfigureTrackingFragment(this)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.configure_tracking, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with attach in onViewCreated, so a recreated view attaches again and the presenter
        // is not left holding a destroyed view.
        presenterOrNull?.detach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        submitButton?.setOnClickListener {
            presenterOrNull?.submitClicked()
        }
        cancelButton?.setOnClickListener {
            presenterOrNull?.cancelClicked()
        }
        // Submit stays disabled until the presenter calls hideEmptyState. It is disabled before
        // attach so the presenter's first update can enable it.
        showEmptyState()
        presenterOrNull?.attach(this)
    }

    override fun setCancelText(label: String) {
        cancelButton?.text = label
    }

    override fun setOptions(options: List<Option>) {
        optionsGroup?.run {
            // Clearing first makes repeated calls replace the chips rather than append, e.g. a
            // second list of three options leaves three chips, not six.
            removeAllViews()
            options.forEach { option ->
                val chip = Chip(requireContext())
                chip.text = option.name
                chip.isClickable = true
                chip.isCheckable = true
                chip.chipMinHeight = 120f
                chip.chipStartPadding = 30f
                chip.chipEndPadding = 30f
                chip.iconStartPadding = 8.0f
                chip.setCheckedIconResource(R.drawable.ic_check)
                chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                // These starting colours match the unchecked pair that the listener restores when
                // a chip is cleared.
                chip.setChipBackgroundColorResource(R.color.very_light_blue)

                // Each chip reports its own option value, so the presenter tracks selection per
                // value, while the chip swaps between the selected and unselected colour pairs.
                chip.setOnCheckedChangeListener { _, isChecked ->
                    presenterOrNull?.setOptionSelected(option.value, isChecked)
                    if (isChecked) {
                        chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                        chip.setChipBackgroundColorResource(R.color.dusk_blue)
                    } else {
                        chip.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                        chip.setChipBackgroundColorResource(R.color.very_light_blue)
                    }
                }
                addView(chip)
            }
        }
    }

    override fun setSubmitText(label: String) {
        submitButton?.text = label
    }

    override fun setTitle(title: String) {
        titleView?.text = title
    }

    override fun showEmptyState() {
        submitButton?.disableView()
    }

    override fun showError(message: String, action: (() -> Unit)?) {
        // The action, when given, is handed to the base class snackbar helper together with the
        // message.
        showSnackbar(message, action)
    }

    private fun hideSkeleton() {
        listOf(
            skeletonTitleLine1,
            skeletonTitleLine2,
            skeletonOptionsGroup,
            skeletonCancelButton,
            skeletonSubmitButton
        ).forEach { it?.hideView() }
    }

    private fun showContent() {
        listOf(
            titleView,
            optionsGroup,
            cancelButton,
            submitButton
        ).forEach { it?.showView() }
    }
}
