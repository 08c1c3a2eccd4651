/*
 * A ConstraintLayout that inflates attribute_view and shows an optional icon, a label and a value
 * in child views it finds by id. The three properties hold no state of their own: each setter
 * finds its child through findViewById and writes to it, and label and value read back from those
 * same views. A child that is missing or has the wrong type comes back as null, and the setter
 * then does nothing. Because of this, the constructor must inflate before it assigns any property.
 */
package com.melmenex.myhealth.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R
import app.main.AppThemeAttrs

class AttributeView : ConstraintLayout {

    var icon: Int
        get() = 0 // write-only
        set(value) {
            // An id of 0 hides the image view and does not pass 0 to setImageResource.
            if (value == 0) {
                iconImageView?.hideView()
            } else {
                iconImageView?.setImageResource(value)
                iconImageView?.showView()
            }
        }

    var label: String
        get() = labelTextView?.text?.toString() ?: ""
        set(value) {
            labelTextView?.setTextOrRender(value)
        }

    var value: String
        get() = valueTextView?.text?.toString() ?: ""
        set(value) {
            valueTextView?.setTextOrRender(value)
        }

    private val iconImageView: ImageView?
        get() = try {
            // The lookup runs on every access and is never cached. A view with this id that is not
            // an ImageView gives null through the as? cast.
            findViewById<View>(R.id.attributeViewIcon) as? ImageView
        } catch (e: ClassCastException) { null }

    private val labelTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.attributeViewLabel) as? BetterTextView
        } catch (e: ClassCastException) { null }

    private val valueTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.attributeViewValue) as? BetterTextView
        } catch (e: ClassCastException) { null }

    constructor(ctx: Context, set: AttributeSet?) : super(ctx, set) {
        // Inflating first gives the setters below their child views. Before this call, every
        // assignment would be a silent no-op.
        inflate(context, R.layout.attribute_view, this)
        if (set != null) {
            with(context.obtainStyledAttributes(set, AppThemeAttrs.AttributeView)) {
                // Styled indices 0, 1 and 2 feed icon, label and value. A missing icon resolves to
                // 0 and hides the icon, and a missing string becomes empty.
                this@AttributeView.icon = getResourceId(0, 0)
                this@AttributeView.label = getString(1) ?: ""
                this@AttributeView.value = getString(2) ?: ""
                // The TypedArray must be recycled exactly once, and only after the last read from
                // it.
                recycle()
            }
        } else {
            // With no attribute set, the view starts with the icon hidden and both texts empty.
            icon = 0
            label = ""
            value = ""
        }
    }
}
