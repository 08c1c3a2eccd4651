/*
 * Renders one nutrition macro row by inflating its own layout and exposing its name, notes, value,
 * goal and remaining figures, plus a color swatch, as plain properties. Every property reads or
 * writes a child view that is looked up by id each time it is used, so the row keeps no state
 * apart from those children. The constructor fills the properties from XML attributes, and calling
 * code can change them later through the same setters.
 */
package com.melmenex.myhealth.ui.nutrition.summary

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.setTextOrRender
import com.centivo.participant.R

/**
 * Uses the two-argument constructor that XML inflation calls; attrs is null when the view is built
 * in code.
 */
class NutritionMacroView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Each lookup is a getter, so findViewById runs on every access. A missing child, or one of
     * another type, gives null, and the properties that use it then do nothing on set and return
     * null on get.
     */
    private val colorImageView get() = try { findViewById<View>(R.id.nutritionMacroViewColor) as? ImageView } catch (e: ClassCastException) { null }
    private val nameTextView get() = try { findViewById<View>(R.id.nutritionMacroViewName) as? BetterTextView } catch (e: ClassCastException) { null }
    private val notesTextView get() = try { findViewById<View>(R.id.nutritionMacroViewNotes) as? BetterTextView } catch (e: ClassCastException) { null }

    private val valueTextView get() = try { findViewById<View>(R.id.nutritionMacroViewValue) as? BetterTextView } catch (e: ClassCastException) { null }
    private val value2TextView get() = try { findViewById<View>(R.id.nutritionMacroViewValue2) as? BetterTextView } catch (e: ClassCastException) { null }
    private val valueLabelTextView get() = try { findViewById<View>(R.id.nutritionMacroViewValueLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val goalTextView get() = try { findViewById<View>(R.id.nutritionMacroViewGoal) as? BetterTextView } catch (e: ClassCastException) { null }
    private val goal2TextView get() = try { findViewById<View>(R.id.nutritionMacroViewGoal2) as? BetterTextView } catch (e: ClassCastException) { null }
    private val goalLabelTextView get() = try { findViewById<View>(R.id.nutritionMacroViewGoalLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    private val remainingTextView get() = try { findViewById<View>(R.id.nutritionMacroViewRemaining) as? BetterTextView } catch (e: ClassCastException) { null }
    private val remaining2TextView get() = try { findViewById<View>(R.id.nutritionMacroViewRemaining2) as? BetterTextView } catch (e: ClassCastException) { null }
    private val remainingLabelTextView get() = try { findViewById<View>(R.id.nutritionMacroViewRemainingLabel) as? BetterTextView } catch (e: ClassCastException) { null }

    /**
     * The getter always returns null, so this only writes. Setting null keeps the current tint
     * instead of clearing it.
     */
    var color: Int?
        set(value) {
            if (value != null) colorImageView?.imageTintList = ColorStateList.valueOf(value)
        }
        get() = null

    /**
     * Value texts go through setTextOrRender, but the three label properties set text directly.
     * Every getter reads back whatever its text view shows now.
     */
    var name: String?
        set(value) {
            nameTextView?.setTextOrRender(value)
        }

        get() = nameTextView?.text?.toString()

    var notes: String?
        set(value) {
            notesTextView?.setTextOrRender(value)
        }

        get() = notesTextView?.text?.toString()

    var value: String?
        set(value) {
            valueTextView?.setTextOrRender(value)
        }

        get() = valueTextView?.text?.toString()

    var value2: String?
        set(value) {
            value2TextView?.setTextOrRender(value)
        }

        get() = value2TextView?.text?.toString()

    var valueLabel: String?
        set(value) {
            // A plain text assignment, so setting null empties the label.
            valueLabelTextView?.text = value
        }

        get() = valueLabelTextView?.text?.toString()

    var goal: String?
        set(value) {
            goalTextView?.setTextOrRender(value)
        }

        get() = goalTextView?.text?.toString()

    var goal2: String?
        set(value) {
            goal2TextView?.setTextOrRender(value)
        }

        get() = goal2TextView?.text?.toString()

    var goalLabel: String?
        set(value) {
            goalLabelTextView?.text = value
        }

        get() = goalLabelTextView?.text?.toString()

    var remaining: String?
        set(value) {
            remainingTextView?.setTextOrRender(value)
        }

        get() = remainingTextView?.text?.toString()

    var remaining2: String?
        set(value) {
            remaining2TextView?.setTextOrRender(value)
        }

        get() = remaining2TextView?.text?.toString()

    var remainingLabel: String?
        set(value) {
            remainingLabelTextView?.text = value
        }

        get() = remainingLabelTextView?.text?.toString()


    init {
        // Inflation has to come first, because every setter below looks up a child that exists
        // only once the layout is attached to this view.
        inflate(context, R.layout.nutrition_macro_view, this)

        // With no XML attributes nothing is set, and the layout's own texts and tint stay as they
        // are.
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.NutritionMacroView)

            // -1 is only a fallback; hasValue tells whether a color attribute was given
            a.getColor(R.styleable.NutritionMacroView_color, -1).let { color ->
                if (a.hasValue(R.styleable.NutritionMacroView_color)) {
                    this.color = color
                }
            }
            // getString gives null for an attribute that was not set, so each absent attribute
            // passes null to its setter. For the label properties, that null replaces any text the
            // layout supplied.
            name = a.getString(R.styleable.NutritionMacroView_name)
            notes = a.getString(R.styleable.NutritionMacroView_notes)

            value = a.getString((R.styleable.NutritionMacroView_value))
            value2 = a.getString((R.styleable.NutritionMacroView_value2))
            valueLabel = a.getString((R.styleable.NutritionMacroView_valueLabel))

            goal = a.getString((R.styleable.NutritionMacroView_goal))
            goal2 = a.getString((R.styleable.NutritionMacroView_goal2))
            goalLabel = a.getString((R.styleable.NutritionMacroView_goalLabel))

            remaining = a.getString((R.styleable.NutritionMacroView_remaining))
            remaining2 = a.getString((R.styleable.NutritionMacroView_remaining2))
            remainingLabel = a.getString((R.styleable.NutritionMacroView_remainingLabel))

            // Recycle only after every read, because the TypedArray must not be used once it has
            // been returned.
            a.recycle()
        }
    }

}
