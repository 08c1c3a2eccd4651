/*
 * A preferences view that inflates the notifications layout and, once injectDependencies runs,
 * attaches itself to the injected presenter and binds localized text and a checkbox listener.
 * Flipping the checkbox puts it into a loading state and forwards the new value to the presenter.
 * The presenter later answers through setEmailNotificationChecked, which clears loading and sets
 * the final checked state. Before injection there is no listener at all, so the checkbox is not
 * wired to anything.
 */
package notifications

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.util.Localizer
import com.centivo.participant.R
import app.di.AppComponent
import javax.inject.Inject

class EmailNotificationPreferencesLayout(
        context: Context,
        set: AttributeSet?
) : ConstraintLayout(context, set), NotificationPreferencesView {

    //
    // Properties
    //

    private val titleView: BetterTextView? get() = findViewById<View>(R.id.notificationPreferencesTitle) as? BetterTextView
    /**
     * Child views are looked up on every access and safe-cast, so a missing id or an unexpected
     * view type gives null and each call on it is skipped.
     */
    private val descriptionView: BetterTextView? get() = findViewById<View>(R.id.notificationPreferencesDescription) as? BetterTextView
    private val emailLabelView: BetterTextView? get() = findViewById<View>(R.id.notificationPreferencesEmailItemText) as? BetterTextView
    private val emailCheckboxView: CheckboxView? get() = findViewById<View>(R.id.notificationPreferencesEmailItemCheckbox) as? CheckboxView

    @Inject lateinit var injectedPresenter: NotificationPreferencesPresenter
    /**
     * Yields null until injection has set the lateinit field, which avoids an
     * UninitializedPropertyAccessException from reading it early.
     */
    private val presenter: NotificationPresenter? get() = if (this::injectedPresenter.isInitialized) injectedPresenter else null

    //
    // Lifecycle
    //

    init {
        // Inflates with this layout as the root, so the child ids above resolve through
        // findViewById on this view.
        View.inflate(context, R.layout.preferences_view_notifications, this)
    }

    //
    // Implementation
    //

    private fun bindText(localizer: Localizer) {
        titleView?.text = localizer.localize(R.string.preferencesNotificationsEmailTitle)
        descriptionView?.text = localizer.localize(R.string.preferencesNotificationsEmailDescription)
        emailLabelView?.text = localizer.localize(R.string.preferencesNotificationsEmailItemTitle)
        // Loading is switched on here and switched off only when the presenter calls
        // setEmailNotificationChecked.
        emailCheckboxView?.setOnCheckChangeListener { _, isChecked ->
            emailCheckboxView?.setLoading(true)
            presenter?.emailNotificationToggle(isChecked = isChecked)
        }
    }

    //
    // Interface
    //

    fun injectDependencies(appComponent: AppComponent) {
        // Part of DI entry point for nested views
        appComponent.injectEmailNotificationPreferencesLayout(this)
        // Attach must follow injection, since presenter is null before it; attaching starts the
        // fetch that sets the initial checkbox state.
        presenter?.attach(this)
        bindText(appComponent.getLocalizer())
    }

    override val internalName: String get() {
        // Reports the runtime class's fully qualified name.
        return javaClass.name
    }

    override fun setEmailNotificationChecked(isChecked: Boolean) {
        // Used both for fetched or updated server state and for rollbacks after a failed update.
        emailCheckboxView?.setLoading(false)
        emailCheckboxView?.setChecked(isChecked)
    }
}
