/*
 * Draws a small preview of an action type: two able icons, five scale icons or a value text label,
 * with a chosen or unchosen tint. Setting type and calling setChosen both run updateAppearance.
 * That method first shows only the views belonging to the current type and then recolors all of
 * them from two theme colors. Init reads the type and chosen flag from styled attributes, and
 * localize supplies the value label's text.
 */
package com.melmenex.myhealth.ui.actions.create

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.getThemeColor
import com.centivo.participant.R
import app.main.AppThemeAttrs

class ActionTypeView(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs) {

    /**
     * Read by updateAppearance; set only through setChosen so the styling is refreshed on each
     * change.
     */
    private var chosen = false
    /**
     * The initializer writes the field directly without running the setter, so the first
     * updateAppearance happens in init.
     */
    var type = "able"
        set(value) {
            field = value
            // Redraws immediately, so assigning a type from outside needs no further call.
            updateAppearance()
        }

    private val ableNegativeImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewAbleNegative) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val ablePositiveImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewAblePositive) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scaleAgreeImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewScaleAgree) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scaleDisagreeImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewScaleDisagree) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scaleNeutralImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewScaleNeutral) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scaleStronglyAgreeImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewScaleStronglyAgree) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val scaleStronglyDisagreeImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewScaleStronglyDisagree) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val valueTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.actionTypeViewValue) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    init {
        // Inflation has to happen before type is assigned below, since the setter's redraw looks
        // up the child views.
        inflate(context, R.layout.action_type_view, this)

        val array = context.obtainStyledAttributes(attrs, AppThemeAttrs.ActionTypeView)

        // A missing attribute defaults to 1, which maps to "able"; this redraw still sees chosen
        // as false.
        type = typeFromStyle(array.getInt(0, 1))
        // Redraws a second time with the styled chosen flag, default false.
        setChosen(array.getBoolean(1, false))

        array.recycle()
    }

    fun setChosen(chosen: Boolean) {
        this.chosen = chosen
        updateAppearance()
    }

    fun localize(i18n: Localizer) {
        // Only the value label carries text; the icon views have none to localize.
        valueTextView?.text = i18n.localize(R.string.actionValueButton)
    }

    private fun updateAppearance() {
        // A type string outside these three matches no branch, so visibility stays as it was while
        // the colors below are still applied.
        when(type) {
            "able" -> {
                ableNegativeImageView?.showView()
                ablePositiveImageView?.showView()
                scaleAgreeImageView?.hideView()
                scaleDisagreeImageView?.hideView()
                scaleNeutralImageView?.hideView()
                scaleStronglyAgreeImageView?.hideView()
                scaleStronglyDisagreeImageView?.hideView()
                valueTextView?.hideView()
            }
            "scale" -> {
                ableNegativeImageView?.hideView()
                ablePositiveImageView?.hideView()
                scaleAgreeImageView?.showView()
                scaleDisagreeImageView?.showView()
                scaleNeutralImageView?.showView()
                scaleStronglyAgreeImageView?.showView()
                scaleStronglyDisagreeImageView?.showView()
                valueTextView?.hideView()
            }
            "value" -> {
                ableNegativeImageView?.hideView()
                ablePositiveImageView?.hideView()
                scaleAgreeImageView?.hideView()
                scaleDisagreeImageView?.hideView()
                scaleNeutralImageView?.hideView()
                scaleStronglyAgreeImageView?.hideView()
                scaleStronglyDisagreeImageView?.hideView()
                valueTextView?.showView()
            }
        }

        // Second arguments are attribute indices within the BaseAppTheme styleable
        val chosenColor = context.getThemeColor(AppThemeAttrs.BaseAppTheme, 29)
        // Unchosen tint, used together with reduced opacity below.
        val color = context.getThemeColor(AppThemeAttrs.BaseAppTheme, 25)
        // Hidden icons are recolored too, so switching type later shows them already in the right
        // state.
        val imageViews = listOf(
            ableNegativeImageView,
            ablePositiveImageView,
            scaleAgreeImageView,
            scaleDisagreeImageView,
            scaleNeutralImageView,
            scaleStronglyAgreeImageView,
            scaleStronglyDisagreeImageView
        )

        // Chosen: full opacity, chosen tint and the selected background; a chosen scale preview,
        // for example, shows five fully opaque icons on the selected drawable.
        if (chosen) {
            for (view in imageViews.filterNotNull()) {
                view.alpha = 1f
                view.imageTintList = ColorStateList.valueOf(chosenColor)
                view.setBackgroundResource(R.drawable.action_type_button_primary_selected_bg)
            }

            valueTextView?.let {
                it.alpha = 1f
                it.setTextColor(chosenColor)
                it.setBackgroundResource(R.drawable.action_type_button_primary_selected_bg)
            }
        }
        else {
            // Unchosen: 0.7 alpha dims every icon and the label along with the plain tint and
            // background.
            for (view in imageViews.filterNotNull()) {
                view.alpha = .7f
                view.imageTintList = ColorStateList.valueOf(color)
                view.setBackgroundResource(R.drawable.action_type_button_primary_bg)
            }

            valueTextView?.let {
                it.alpha = .7f
                it.setTextColor(color)
                it.setBackgroundResource(R.drawable.action_type_button_primary_bg)
            }
        }
    }

    // Maps the styled attribute's enum value to an action type
    private fun typeFromStyle(type: Int): String =
        when(type) {
            // Same mapping as in ActionTypeCardView: 3 gives "value", and anything outside 1 to 3
            // gives "able".
            1 -> "able"
            2 -> "scale"
            3 -> "value"
            else -> "able"
        }
}
