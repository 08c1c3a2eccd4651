/*
 * Draws one appointment row: provider and time labels with icons, an optional action button with a
 * hint, and a bottom border. Both constructors inflate the same layout and then pass everything to
 * bindState, which looks up each child view by id and skips any view that is missing or of another
 * type. The XML constructor takes its values from styled attributes. The programmatic constructor
 * first runs the XML constructor with no attributes, so the row is bound once with defaults and
 * then again with the passed values. Cancelled appointments switch the labels and icons to their
 * grey variants.
 */
package appointments

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.setRippleForeground
import com.centivo.participant.R

class AppointmentView : ConstraintLayout {

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        View.inflate(context, R.layout.appointment_view, this)

        // Attributes are read by index into R.styleable.AppointmentView, so these indices must
        // follow that styleable's declared order; each boolean falls back to false when its
        // attribute is absent.
        context.obtainStyledAttributes(attrs, R.styleable.AppointmentView).apply {
            // AppointmentInfo.cancelled
            val cancelled = getBoolean(2, false)

            val ripple = getBoolean(0, false)

            val hideBottomBorder = getBoolean(1, false)

            // provider and time labels
            bindState(
                getString(3),
                getString(4),
                cancelled,
                ripple,
                hideBottomBorder
            )

            // The TypedArray is recycled only after bindState has used the strings read from it.
            recycle()
        }
    }

    /**
     * Used when rows are built in code. Because attrs is null, the delegated constructor first
     * binds null labels and defaults, and this body then overwrites them.
     */
    constructor(
        context: Context,
        appointmentId: String,
        provider: String,
        time: String,
        cancelled: Boolean,
        ripple: Boolean,
        hideBottomBorder: Boolean,
        actionText: String?,
        actionClickListener: AppointmentActionListener?,
        hint: String?,
        actionLoading: Boolean
    ) : this(context, null) {
        bindState(
            provider,
            time,
            cancelled,
            ripple,
            hideBottomBorder,
            appointmentId,
            actionText,
            actionClickListener,
            hint,
            actionLoading
        )
    }

    /**
     * Each getter calls findViewById again on every use and yields null when the id is absent or
     * the view has an unexpected class.
     */
    private fun getProviderIconImageView() = findViewById<View>(R.id.appointmentViewProviderIcon) as? ImageView

    private fun getTimeIconImageView() = findViewById<View>(R.id.appointmentViewTimeIcon) as? ImageView

    private fun getProviderLabelTextView() = findViewById<View>(R.id.appointmentViewProviderLabel) as? BetterTextView

    private fun getTimeLabelTextView() = findViewById<View>(R.id.appointmentViewTimeLabel) as? BetterTextView

    private fun getButtonView() = findViewById<View>(R.id.appointmentViewButton) as? ButtonView

    private fun getButtonHintTextView() = findViewById<View>(R.id.appointmentViewButtonHint) as? BetterTextView

    private fun getBottomBorderView() = findViewById<View>(R.id.appointmentViewBottomBorder)

    /**
     * Sets every visual property in one pass, so calling it again rebinds the whole row, except
     * the ripple, which bindLabel can add but never removes. The border uses INVISIBLE rather than
     * GONE, so it keeps its layout space. appointmentId defaults to an empty string, and that
     * empty string is what the click listener reports for rows built from XML.
     */
    private fun bindState(
        provider: String?,
        time: String?,
        cancelled: Boolean,
        ripple: Boolean,
        hideBottomBorder: Boolean,
        appointmentId: String = "",
        actionButtonText: String? = null, // if not empty - draw button
        actionListener: AppointmentActionListener? = null,
        hint: String? = null,
        actionButtonLoading: Boolean = false
    ) {
        getProviderLabelTextView()?.apply {
            bindLabel(
                this,
                provider,
                cancelled,
                ripple
            )
        }

        getTimeLabelTextView()?.apply {
            bindLabel(
                this,
                time,
                cancelled,
                ripple
            )
        }

        // Icons
        val providerIcon = if (cancelled)
            R.drawable.ic_ico_provider_charcoal_grey
        else
            R.drawable.ic_ico_provider_dusk_blue
        getProviderIconImageView()?.setImageResource(providerIcon)
        val clockIcon = if (cancelled)
            R.drawable.ic_ico_clock_charcoal_grey
        else
            R.drawable.ic_ico_clock_dusk_blue
        getTimeIconImageView()?.setImageResource(clockIcon)

        // Button - visible if text not empty, enabled only with a listener
        getButtonView()?.apply {
            // Enabled state depends only on the listener, and visibility only on the text. A
            // non-empty label with a null listener shows a disabled button, while a listener with
            // null or empty text leaves the button gone.
            this.setButtonEnabled(actionListener != null)
            this.text = actionButtonText
            this.setVisibility(
                if (actionButtonText.isNullOrEmpty()) View.GONE else View.VISIBLE
            )
            this.setLoading(actionButtonLoading)
            // The click handler is installed even when there is no listener, in which case it does
            // nothing; it captures appointmentId at bind time.
            this.setOnClickListener {
                actionListener?.onActionClick(appointmentId)
            }
        }

        // hint is visible if not empty
        getButtonHintTextView()?.apply {
            this.setText(hint)
            this.setVisibility(
                if (hint.isNullOrEmpty()) View.GONE else View.VISIBLE
            )
        }

        // Border
        getBottomBorderView()?.setVisibility(
            if (hideBottomBorder) View.INVISIBLE else View.VISIBLE
        )
    }

    /**
     * Both labels go through this method, so provider and time always get the same color and
     * ripple; for example, cancelled=true colors both with slate_grey.
     */
    private fun bindLabel(
        view: TextView,
        label: String?,
        cancelled: Boolean,
        ripple: Boolean
    ) {
        view.setText(label)

        val color = resolveColor(
            if (cancelled) R.color.slate_grey else R.color.dark_grey
        )
        view.setTextColor(color)

        if (ripple) {
            view.setRippleForeground()
        }
    }

    /**
     * Turns a color resource id into a packed color int using ContextCompat, resolved against this
     * view's context.
     */
    private fun resolveColor(@ColorRes color: Int): Int =
        ContextCompat.getColor(context, color)
}
