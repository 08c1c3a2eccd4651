/*
 * A selectable card presenting one action type, with a title, an example label, example text and
 * an embedded ActionTypeView preview. During init, styled attributes set the type, the initial
 * chosen state and the three texts. After that, setChosen keeps the card's selected flag, the
 * embedded preview and the colors in step. The text properties read and write straight through to
 * the child text views, so they return null when a view is absent.
 */
package com.melmenex.myhealth.ui.actions.create

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.Localizer
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R
import com.google.android.material.card.MaterialCardView
import app.main.AppThemeAttrs

class ActionTypeCardView(
    context: Context,
    attrs: AttributeSet
) : MaterialCardView(context, attrs) {

    /**
     * Drives applyColors; changed only through setChosen so colors and the embedded preview stay
     * in sync.
     */
    private var selected = false
    /**
     * One of "able", "scale" or "value"; replaced from the styled attribute in init.
     */
    private var type = "able"

    private val actionTypeView: ActionTypeView?
        get() = try {
            findViewById<View>(R.id.actionTypeCardViewType) as? ActionTypeView
        } catch (e: ClassCastException) {
            null
        }

    private val exampleLabelTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.actionTypeCardViewExampleLabel) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val exampleTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.actionTypeCardViewExample) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    private val selectedImageView: ImageView?
        get() = try {
            findViewById<View>(R.id.actionTypeCardViewSelected) as? ImageView
        } catch (e: ClassCastException) {
            null
        }

    private val titleTextView: BetterTextView?
        get() = try {
            findViewById<View>(R.id.actionTypeCardViewTitle) as? BetterTextView
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Picks one palette from the selected flag: selected uses a single text color for all three
     * labels, while unselected gives the title the primary text color and both example texts the
     * secondary one.
     */
    private fun applyColors() {
        // Second arguments are attribute indices within the BaseAppTheme styleable
        val selectedBackgroundColor = context.getThemeColor(
            AppThemeAttrs.BaseAppTheme,
            29,
        )
        val normalBackgroundColor = context.getThemeColor(
            AppThemeAttrs.BaseAppTheme,
            33,
        )
        val selectedTextColor = context.getThemeColor(
            AppThemeAttrs.BaseAppTheme,
            24,
        )
        val textColor = context.getThemeColor(
            AppThemeAttrs.BaseAppTheme,
            1,
        )
        val secondaryTextColor = context.getThemeColor(
            AppThemeAttrs.BaseAppTheme,
            2,
        )
        if (selected) {
            setCardBackgroundColor(selectedBackgroundColor)
            titleTextView?.setTextColor(selectedTextColor)
            exampleLabelTextView?.setTextColor(selectedTextColor)
            exampleTextView?.setTextColor(selectedTextColor)
        }
        else {
            setCardBackgroundColor(normalBackgroundColor)
            titleTextView?.setTextColor(textColor)
            exampleLabelTextView?.setTextColor(secondaryTextColor)
            exampleTextView?.setTextColor(secondaryTextColor)
        }
        // The check image is shown only while selected.
        selectedImageView?.setVisible(selected)
    }

    /**
     * Forwards to the embedded preview, which sets its value label's text; the card's own texts
     * are not touched here.
     */
    fun localize(i18n: Localizer) {
        actionTypeView?.localize(i18n)
    }

    var example: String?
        get() = exampleTextView?.text?.toString()
        set(value) {
            exampleTextView?.text = value
        }

    var exampleLabel: String?
        get() = exampleLabelTextView?.text?.toString()
        set(value) {
            exampleLabelTextView?.text = value
        }

    var title: String?
        get() = titleTextView?.text?.toString()
        set(value) {
            titleTextView?.text = value
        }

    init {
        // Inflate before reading attributes, since applying them goes through the child view
        // getters.
        inflate(context, R.layout.action_type_card_view, this)

        val array = context.obtainStyledAttributes(attrs, AppThemeAttrs.ActionTypeCardView)

        // Index 0 defaults to 1, so a card without the attribute becomes "able".
        type = typeFromStyle(array.getInt(0, 1))
        // The embedded preview reads its own attributes too; assigning here makes the card's type
        // win.
        actionTypeView?.type = type

        // setChosen also applies the initial colors and forwards the flag to the preview.
        setChosen(array.getBoolean(3, false))

        title = array.getString(4)
        exampleLabel = array.getString(2)
        example = array.getString(1)

        // Recycled only after every index has been read; the array must not be used afterwards.
        array.recycle()
    }

    /**
     * Updates the flag before applyColors reads it, and forwards it so the preview switches its
     * own chosen styling.
     */
    fun setChosen(chosen: Boolean) {
        selected = chosen
        actionTypeView?.setChosen(chosen)
        applyColors()
    }

    // Maps the styled attribute's enum value to an action type
    private fun typeFromStyle(type: Int): String =
        when(type) {
            // Worked case: 2 gives "scale"; 0 or any value above 3 falls back to "able".
            1 -> "able"
            2 -> "scale"
            3 -> "value"
            else -> "able"
        }
}
