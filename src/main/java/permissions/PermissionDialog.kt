/*
 * Builds a modal permission prompt from an inflated layout that is sized to the window minus 50dp
 * per axis and ignores taps outside it. The constructor inflates and sizes the content, then binds
 * the cancel button to dismiss. configure fills in the title, icon, rationale, instructions and
 * button labels, binds the submit action and shows the dialog. Every view lookup is a nullable
 * safe cast, so a layout that lacks an id or uses another widget type leaves that part unset.
 * configure can be called again on the same instance, and each call replaces the texts and the
 * submit listener.
 */
package permissions

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getWindowSize
import com.centivo.participant.R

class PermissionDialog(
    context: Context
) : Dialog(context) {

    init {
        val contentView = inflateContentView()         // window size minus 50dp in each direction
        val size = this.context.getWindowSize()
        // Example: if dpToPxInt(50) returns 150, a 1080x1920 window gives content of 930x1770; the
        // size is computed once, here at construction.
        val width = size.width - contentView.dpToPxInt(50)
        val height = size.height - contentView.dpToPxInt(50)
        val ldp = ViewGroup.LayoutParams(width, height)

        // Taps outside the dialog do not close it, leaving the buttons as the way out.
        setCanceledOnTouchOutside(false)
        // Explicit LayoutParams are needed because the view was inflated without a parent, so the
        // root's own layout size was dropped.
        setContentView(contentView, ldp)

        // The cancel listener is bound only once, here; configure changes just its label and never
        // calls any callback on cancel.
        getCancelButton()?.apply {
            setOnClickListener {
                dismissDialog()
            }
        }
    }

    companion object

    private fun dismissDialog() {
        dismiss()
    }

    private fun getCancelButton(): ButtonView? {
        return findViewById<View>(R.id.permissionDialogCancel) as? ButtonView
    }

    private fun getIconView(): ImageView? {
        return findViewById<View>(R.id.permissionDialogIcon) as? ImageView
    }

    private fun getInstructionsView(): BetterTextView? {
        return findViewById<View>(R.id.permissionDialogInstructions) as? BetterTextView
    }

    private fun getRationaleView(): BetterTextView? {
        return findViewById<View>(R.id.permissionDialogRationale) as? BetterTextView
    }

    private fun getSubmitButton(): ButtonView? {
        return findViewById<View>(R.id.permissionDialogSubmit) as? ButtonView
    }

    private fun getTitleView(): BetterTextView? {
        return findViewById<View>(R.id.permissionDialogTitle) as? BetterTextView
    }

    /**
     * The null root makes the inflater discard the layout root's params, which is why init passes
     * its own size; the annotation suppresses lint's warning about that.
     */
    @SuppressLint("InflateParams")
    private fun inflateContentView(): View {
        val inflater = layoutInflater
        return inflater.inflate(R.layout.permission_dialog, null)
    }

    /**
     * Fills every part of the dialog and shows it straight away. Submit runs onSubmit before
     * dismissing, so code inside onSubmit still sees the dialog showing.
     */
    fun configure(
        title: String,
        iconResId: Int,
        rationale: String,
        instructions: String,
        cancelLabel: String,
        submitLabel: String,
        onSubmit: () -> Unit
    ) {
        getTitleView()?.apply { text = title }
        getIconView()?.apply { setImageResource(iconResId) }
        getRationaleView()?.apply { text = rationale }
        getInstructionsView()?.apply { text = instructions }

        getCancelButton()?.apply { text = cancelLabel }
        getSubmitButton()?.apply {
            text = submitLabel
            setOnClickListener {
                onSubmit()
                dismissDialog()
            }
        }

        // Gravity and a transparent window background are applied on each call, so only the
        // layout's own drawing shows around the content.
        window?.apply {
            setGravity(Gravity.CENTER)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        show()
    }

}
