/*
 * Shows the detail screen for one action. It reads the action id and an optional week from its
 * arguments, attaches the presenter with them in onResume and detaches it in onPause. While
 * attached, the presenter drives the screen back through the ActionDetailView methods. Each view
 * is looked up by id on every call, and a missing or mismatched view yields null, so each setter
 * does nothing before the layout exists or after it is gone. Clicks on stop tracking, edit, the
 * header chart action and dialog confirmation go to the presenter, and navigation replaces the
 * host's fragment with the chart or edit screen.
 */
package app.actions.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.doOnLayout
import actionchart.ActionChartFragment
import app.summary.SummaryCard
import app.tour.CustomDialog
import com.melmenex.myhealth.ui.actions.detail.completion.ActionCompletionView
import com.melmenex.myhealth.ui.base.BaseActivity2
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.CategoryView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.util.TransitionType
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.button.MaterialButton
import ui.actions.edit.ActionEditFragment
import com.melmenex.myhealth.ui.base.ImagePickerFragment

class ActionDetailFragment : ImagePickerFragment(), ActionDetailView {

    /**
     * Set through hostActivity.di in onCreate; read only through getPresenterOrNull, so calls before
     * injection are dropped.
     */
    lateinit var injectedPresenter: ActionDetailPresenter

    /**
     * Most recent confirm dialog from showConfirmDialog; setProgressVisible and dismissDialog act
     * only on it, and while it is null both have no effect.
     */
    private var dialog: CustomDialog? = null

    /**
     * Looks the view up in the current root on each call instead of caching it, so after the view
     * is destroyed this returns null rather than a stale reference; every view getter in this
     * class follows the same pattern.
     */
    private fun getReminderTimesValueView(): TextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentReminderTimesValue) as? TextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getRemindersCardView(): CardView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentRemindersCard) as? CardView
        } catch (e: ClassCastException) {
            null
        }

    private fun getRemindersTitleView(): TextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentRemindersTitle) as? TextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getStopTrackingButton(): MaterialButton? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentStopTracking) as? MaterialButton
        } catch (e: ClassCastException) {
            null
        }

    private fun onStopTrackingClick(view: View) {
        getPresenterOrNull()?.onStopTrackingClicked()
    }

    private fun onEditClick(view: View) {
        getPresenterOrNull()?.onEditClicked()
    }

    private fun getCategoriesLayout(): FlexboxLayout? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentCategories) as? FlexboxLayout
        } catch (e: ClassCastException) {
            null
        }

    private fun getCategoriesTitleView(): TextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentCategoriesTitle) as? TextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getCompletionView(): ActionCompletionView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentCompletion) as? ActionCompletionView
        } catch (e: ClassCastException) {
            null
        }

    private fun getEditView(): BetterTextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentEdit) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getNameView(): BetterTextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentName) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Null until injection, so clicks and lifecycle hooks that run before onCreate has injected are
     * ignored.
     */
    private fun getPresenterOrNull(): ActionDetailPresenterContract? =
        if (this::injectedPresenter.isInitialized) injectedPresenter else null

    private fun getReminderDaysLabelView(): TextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentReminderDaysLabel) as? TextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getReminderDaysValueView(): TextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentReminderDaysValue) as? TextView
        } catch (e: ClassCastException) {
            null
        }

    private fun getReminderTimesLabelView(): TextView? =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentReminderTimesLabel) as? TextView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Builds the fragment with its arguments bundle; the keys written here are the ones onResume
     * reads back.
     */
    companion object Factory {

        fun newInstance(id: String, weekOf: String? = null) =
            ActionDetailFragment().apply {
                val bundle = Bundle()

                // Key must stay identical to the one read in onResume.
                bundle.putString("com.melmenex.myhealth.ui.actions.detail.actionId", id)

                // weekOf is stored only when given, so onResume then reads null and attach
                // receives no week.
                if (weekOf != null) {
                    bundle.putString("com.melmenex.myhealth.ui.actions.detail.weekOf", weekOf)
                }

                arguments = bundle
            }
    }

    override fun setReminderTimes(times: String) {
        getReminderTimesValueView()?.text = times
    }

    /**
     * Loading state is shown inside the confirm dialog, so with no dialog ever opened this does
     * nothing.
     */
    override fun setProgressVisible(visible: Boolean) {
        dialog?.setLoading(visible)
    }

    override fun onResume() {
        super.onResume()

        // A missing id becomes an empty string, so attach always receives a non-null id while
        // weekOf stays nullable; this runs on every resume, so the presenter is re-attached each
        // time the screen returns to the foreground.
        val actionId = arguments?.getString("com.melmenex.myhealth.ui.actions.detail.actionId").orEmpty()
        val weekOf = arguments?.getString("com.melmenex.myhealth.ui.actions.detail.weekOf")

        // Attach happens only if onCreate has already injected the presenter.
        getPresenterOrNull()?.attach(this, actionId, weekOf)
    }

    override fun showCategories(categories: List<Category>) {
        // Clears earlier chips first so repeated calls replace rather than append; an empty list
        // leaves the layout empty.
        getCategoriesLayout()?.removeAllViews()

        // Without a context no chips are created, so the layout is left cleared.
        context?.let { context ->
            categories.forEach {
                getCategoriesLayout()?.addView(CategoryView(context, it.name, it.icon))
            }
        }


    }

    override fun dismissDialog() {
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = hostActivity

        // The header is bound with the host activity as its context; without a host it stays
        // unbound and its chart action never fires.
        if (activity != null) {
            val title = localize(R.string.actionDetailsTitle)

            headerView?.let {
                it.bind(
                    ctx = activity,
                    title = title,
                    actionText = localize(R.string.actionChartViewButton),
                    onAction = {
                        getPresenterOrNull()?.onChartClicked()
                    })

                // The chart action starts hidden and appears only when the presenter calls
                // setHeaderActionVisible(true).
                it.setActionVisible(false)
            }
        }

        // Labels are set and listeners attached once per created view; a layout lacking these
        // views simply gets no listener.
        getStopTrackingButton()?.let { stopTrackingButton ->
            stopTrackingButton.text = localize(R.string.stopTracking)
            stopTrackingButton.setOnClickListener { onStopTrackingClick(it) }
        }

        getEditView()?.let { editView ->
            editView.text = localize(R.string.edit)
            editView.setOnClickListener {
                onEditClick(it)
            }
        }
    }

    override fun showStopTrackingButton() {
        getStopTrackingButton()?.let { button ->
            button.showView()
        }
    }

    override fun setReminderDaysLabel(label: String) {
        getReminderDaysLabelView()?.text = label
    }

    override fun setReminderDays(days: String) {
        getReminderDaysValueView()?.text = days
    }

    override fun setRemindersTitle(title: String) {
        getRemindersTitleView()?.text = title
    }

    override fun hideStopTrackingButton() {
        getStopTrackingButton()?.let { button ->
            button.hideView()
        }
    }

    /**
     * Overrides the inherited header property with a fresh lookup on each access, so it is null
     * before onViewCreated and after the view is destroyed.
     */
    override val headerView: HeaderView? get() =
        try {
            view?.findViewById<View>(R.id.actionDetailFragmentHeader) as? HeaderView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Replaces the current screen in the host with the chart for this action using the vertical
     * transition; nothing happens without a host activity.
     */
    override fun openTypedAction(actionId: String, name: String, type: String) {
        hostActivity?.replaceFragment(
            ActionChartFragment.newInstance(
                id = actionId,
                name = name,
                type = type
            ),
            transitionType = TransitionType.VERTICAL
        )
    }

    override fun showRemindersCard() {
        getRemindersCardView()?.let { cardView ->
            cardView.showView()
        }
    }

    override fun setReminderTimesLabel(label: String) {
        getReminderTimesLabelView()?.text = label
    }

    override fun setCategoriesTitle(title: String) {
        getCategoriesTitleView()?.text = title
    }

    override fun hideRemindersCard() {
        getRemindersCardView()?.let { cardView ->
            cardView.hideView()
        }
    }

    override fun refreshCompletion() {
        // Runs at once if laid out, otherwise after the next layout pass
        view?.doOnLayout {
            // If the completion view is absent when the callback runs, no confetti plays.
            getCompletionView()?.playConfetti()
        }
    }

    override fun showMessage(message: String) {
        showSnackbar(message)
    }

    override fun showConfirmDialog(title: String, message: String) {
        // Keeps the returned dialog so later progress and dismiss calls reach it; confirming
        // routes back to the presenter's onDialogConfirmed.
        dialog = showConfirmDialog(title, message, false) {
            getPresenterOrNull()?.onDialogConfirmed()
        }
    }

    override fun setHeaderActionVisible(visible: Boolean) {
        headerView?.setActionVisible(visible)
    }

    /**
     * Injection happens here, before any view exists, so the presenter is ready when onResume
     * attaches it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (hostActivity as BaseActivity2?)?.let { activity ->
            activity.di?.injectActionDetailFragment(this)
        }
    }

    /**
     * Passing false leaves adding the inflated view to the container to the fragment manager.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.action_detail_fragment, container, false)

    override fun setCompletion(completion: SummaryCard) {
        getCompletionView()?.setCompletion(completion)
    }

    override fun setName(name: String) {
        getNameView()?.let { nameView ->
            nameView.text = name
        }

        // The edit button is revealed only once the presenter has supplied a name, so editing is
        // not offered before then.
        getEditView()?.let { button ->
            button.showView()
        }
    }

    /**
     * Opens the editor for this action in place of the current screen, again only when a host
     * activity exists.
     */
    override fun openEditor(actionId: String, name: String) {
        hostActivity?.replaceFragment(
            ActionEditFragment.newInstance(id = actionId, name = name),
            transitionType = TransitionType.VERTICAL
        )
    }

    override fun onPause() {
        super.onPause()

        // Pairs with attach in onResume; skipped when no presenter was injected.
        getPresenterOrNull()?.detach()
    }

}
