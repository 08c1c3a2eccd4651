/*
 * Renders one care plan entry: a name, three pills and three count/icon pairs bound from a
 * CarePlanItem, colored by an active flag. Child views are looked up by id on each access, so
 * every use goes through a nullable getter. Setting isActive recolors the background, the icon
 * background, the pills and the count icons in one pass. setItem only sets text and visibility, so
 * the two calls can come in either order.
 */
package com.melmenex.myhealth.ui.synodor.item

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.careplan.CarePlanItem
import app.main.AppThemeAttrs
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.NavIconView
import com.melmenex.myhealth.ui.widgets.PillView
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.setTextOrRender
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

class CarePlanItemView constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs), ItemBinder<CarePlanItem> {

    /**
     * Each view getter searches the hierarchy on every read and does not cache. A missing id gives
     * null, and a view of another type is caught as ClassCastException and also gives null, so
     * callers use ?. to skip absent views.
     */
    private val actionsCountTextView: BetterTextView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewActionsCount)
            } catch (ex: ClassCastException) {
                null
            }

    private val actionsIconImageView: ImageView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewActionsIcon)
            } catch (ex: ClassCastException) {
                null
            }

    private val createdByPillView: PillView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewCreatedByPill)
            } catch (ex: ClassCastException) {
                null
            }

    private val createdOnPillView: PillView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewCreatedOnPill)
            } catch (ex: ClassCastException) {
                null
            }

    private val goalPillView: PillView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewGoalPill)
            } catch (ex: ClassCastException) {
                null
            }

    private val iconView: NavIconView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewIcon)
            } catch (ex: ClassCastException) {
                null
            }

    private val medicationsCountTextView: BetterTextView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewMedicationsCount)
            } catch (ex: ClassCastException) {
                null
            }

    private val medicationsIconImageView: ImageView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewMedicationsIcon)
            } catch (ex: ClassCastException) {
                null
            }

    private val nameTextView: BetterTextView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewName)
            } catch (ex: ClassCastException) {
                null
            }

    private val todosCountTextView: BetterTextView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewTodosCount)
            } catch (ex: ClassCastException) {
                null
            }

    private val todosIconImageView: ImageView?
        get() =
            try {
                findViewById(R.id.carePlanItemViewTodosIcon)
            } catch (ex: ClassCastException) {
                null
            }

    /**
     * Active rows stay transparent so the parent shows through; inactive rows take a theme color.
     */
    private fun applyBackgroundColor() {
        val color = when (isActive) {
            true -> ContextCompat.getColor(context, R.color.colorTransparent)
            false -> resolveThemeColor(11)
        }
        setBackgroundColor(color)
    }

    // attr is an index into the AppTheme styleable
    private fun resolveThemeColor(attr: Int): Int = context.getThemeColor(AppThemeAttrs.AppTheme, attr)

    private fun tintActionsIcon() {
        val attr = when (isActive) {
            true -> 47
            false -> 49
        }
        actionsIconImageView?.imageTintList = ColorStateList.valueOf(resolveThemeColor(attr))
    }

    /**
     * setBackgroundColor puts a plain color in place of any background drawable the icon view had.
     */
    private fun tintIconBackground() {
        val attr = when (isActive) {
            true -> 48
            false -> 49
        }
        iconView?.setBackgroundColor(resolveThemeColor(attr))
    }

    private fun tintMedicationsIcon() {
        val attr = when (isActive) {
            true -> 50
            false -> 49
        }
        medicationsIconImageView?.imageTintList = ColorStateList.valueOf(resolveThemeColor(attr))
    }

    private fun tintTodosIcon() {
        val attr = when (isActive) {
            true -> 51
            false -> 49
        }
        todosIconImageView?.imageTintList = ColorStateList.valueOf(resolveThemeColor(attr))
    }

    /**
     * Runs after every isActive assignment. In each step, views missing from the inflated layout
     * are skipped by the null-safe calls.
     */
    private fun updateAllColors() {
        applyBackgroundColor()
        tintIconBackground()
        updatePillsActive()
        tintActionsIcon()
        tintMedicationsIcon()
        tintTodosIcon()
    }

    private fun updatePillsActive() {
        listOf(createdByPillView, createdOnPillView, goalPillView).forEach {
            it?.isActive = isActive
        }
    }

    /**
     * The default of true does not run the setter. Colors are applied only once something assigns
     * the property, as the parent-taking constructor does.
     */
    var isActive: Boolean = true
        set(value) {
            field = value
            updateAllColors()
        }

    /**
     * Fills the parent's width and wraps its height, then inflates the layout with this view as
     * root so the getters above find their children.
     */
    init {
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        View.inflate(context, R.layout.care_plan_item_view, this)
    }

    override fun setItem(item: CarePlanItem) {
        nameTextView?.text = item.name
        createdByPillView?.apply {
            text = item.createdBy
            setVisible(item.createdBy.isNotEmpty())
        }
        createdOnPillView?.apply {
            text = item.createdOn
            setVisible(item.createdOn.isNotEmpty())
        }
        goalPillView?.apply {
            title = item.goalTitle
            text = item.goalText
            setVisible(item.goalText.isNotEmpty())
        }
        actionsCountTextView?.setTextOrRender(item.actionsCount)
        actionsIconImageView?.setVisible(item.actionsCount.isNotEmpty())
        medicationsCountTextView?.setTextOrRender(item.medicationsCount)
        medicationsIconImageView?.setVisible(item.medicationsCount.isNotEmpty())
        todosCountTextView?.setTextOrRender(item.todosCount)
        todosIconImageView?.setVisible(item.todosCount.isNotEmpty())
    }

    /**
     * This body runs after the primary constructor and init. The layout is therefore already
     * inflated when this assignment triggers the recoloring.
     */
    constructor(parent: ViewGroup, isActive: Boolean) : this(parent.context, null) {
        this.isActive = isActive
    }
}
