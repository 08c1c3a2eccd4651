/*
 * Renders one care-plan action row, with a different layout and binding for each kind of item. The
 * constructor inflates one of four layouts, or a skeleton, chosen by layoutType. setItem stores
 * the item and dispatches on its subtype to a bind method for that layout. Each bind method looks
 * up its views by id on every call, fills in text and icons, and switches between an input state
 * (no response yet) and an answered state with a clear button. Taps put the tapped control into a
 * loading state and report to the presenter. Only the next bind resets that loading state.
 */
package actionitem

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import actionitem.CarePlanItem.AbleItem
import actionitem.CarePlanItem.AchieveItem
import actionitem.CarePlanItem.ScaleItem
import actionitem.CarePlanItem.ValueItem
import actions.ActionsPresenterContract
import app.di.AppComponent
import app.main.AppThemeAttrs
import app.ui.list.ItemBinder
import com.melmenex.myhealth.ui.actions.common.ActionScaleEntryView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.ui.widgets.IconButtonView
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.formatDecimal
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.getThemeResourceId
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setRippleForeground
import com.melmenex.myhealth.util.setVisible
import com.centivo.participant.R

/**
 * Extends ConstraintLayout so the inflated layout's children attach straight to this view, and
 * implements ItemBinder so the list can rebind it with new items.
 */
class ActionItemView(
    parent: ViewGroup,
    private val layoutType: Int,
    private val injector: AppComponent,
    private val presenter: ActionsPresenterContract
) : ConstraintLayout(parent.context), ItemBinder<CarePlanItem> {

    /**
     * The last bound item. bindMetricViews reads the metric label and value from this field, not
     * from a parameter.
     */
    private var item: CarePlanItem? = null

    init {
        // Full width, with height taken from content. Inflating with this view as root adds the
        // chosen layout's children directly here, so the later findViewById calls search them.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        View.inflate(context, getLayout(), this)
        setRippleForeground()
    }

    override fun setItem(item: CarePlanItem) {
        // Must be assigned before the dispatch below, because every bind method calls
        // bindMetricViews, which reads this field.
        this.item = item
        when (item) {
            is AbleItem -> setAbleItem(item)
            is AchieveItem -> setAchieveItem(item)
            is ScaleItem -> setScaleItem(item)
            is ValueItem -> setValueItem(item)
        }
    }

    /**
     * Maps layoutType to a layout resource. Any value outside 1 to 4, such as 0, falls through to
     * the skeleton layout.
     */
    private fun getLayout(): Int {
        return when (layoutType) {
            LayoutType.ABLE -> R.layout.action_item_able
            LayoutType.ACHIEVE -> R.layout.action_item_achieve
            LayoutType.SCALE -> R.layout.action_item_scale
            LayoutType.VALUE -> R.layout.action_item_value
            else -> R.layout.action_item_skeleton
        }
    }

    // Each layout holds only its own views; a missing or differently typed view yields null.
    private fun getAbleCarePlanIconImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAbleCarePlanIcon) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAbleCarePlanNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAbleCarePlanName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAbleMetricLabelTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAbleMetricLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAbleMetricValueTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAbleMetricValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAbleNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAbleName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAbleNegativeIconButtonView(): IconButtonView? = try {
        findViewById<View>(R.id.actionItemAbleNegative) as? IconButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAblePositiveIconButtonView(): IconButtonView? = try {
        findViewById<View>(R.id.actionItemAblePositive) as? IconButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAbleResponseClearButtonView(): ButtonView? = try {
        findViewById<View>(R.id.actionItemAbleResponseClear) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAbleResponseImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAbleResponse) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievedCheckboxView(): CheckboxView? = try {
        findViewById<View>(R.id.actionItemAchieveAchieved) as? CheckboxView
    } catch (e: ClassCastException) {
        null
    }

    /**
     * A click on an achieve row is taken by this separate button, not by the checkbox;
     * setAchieveItem attaches the listener to it.
     */
    private fun getAchieveAchievedTapTargetButton(): Button? = try {
        findViewById<View>(R.id.actionItemAchieveAchievedTapTarget) as? Button
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievement1ImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveAchievement1) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievement2ImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveAchievement2) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievement3ImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveAchievement3) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievement4ImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveAchievement4) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievement5ImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveAchievement5) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievement6ImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveAchievement6) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveAchievement7ImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveAchievement7) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveCarePlanIconImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemAchieveCarePlanIcon) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveCarePlanNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAchieveCarePlanName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveMetricLabelTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAchieveMetricLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveMetricValueTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAchieveMetricValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getAchieveNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemAchieveName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleCarePlanIconImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemScaleCarePlanIcon) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleCarePlanNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemScaleCarePlanName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleEntryView(): ActionScaleEntryView? = try {
        findViewById<View>(R.id.actionItemScaleEntry) as? ActionScaleEntryView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleMetricLabelTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemScaleMetricLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleMetricValueTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemScaleMetricValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemScaleName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleResponseClearButtonView(): ButtonView? = try {
        findViewById<View>(R.id.actionItemScaleResponseClear) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getScaleResponseImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemScaleResponse) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueAddButtonView(): ButtonView? = try {
        findViewById<View>(R.id.actionItemValueEntryAdd) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueCarePlanIconImageView(): ImageView? = try {
        findViewById<View>(R.id.actionItemValueCarePlanIcon) as? ImageView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueCarePlanNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemValueCarePlanName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueMetricLabelTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemValueMetricLabel) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueMetricValueTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemValueMetricValue) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueNameTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemValueName) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueResponseClearButtonView(): ButtonView? = try {
        findViewById<View>(R.id.actionItemValueResponseClear) as? ButtonView
    } catch (e: ClassCastException) {
        null
    }

    private fun getValueResponseTextView(): BetterTextView? = try {
        findViewById<View>(R.id.actionItemValueResponse) as? BetterTextView
    } catch (e: ClassCastException) {
        null
    }

    private fun setAbleItem(item: AbleItem) {
        // Keeps the start and end padding and sets top and bottom to 15dp converted to pixels. All
        // four bind methods do the same on every bind.
        setPaddingRelative(paddingStart, dpToPxInt(15), paddingEnd, dpToPxInt(15))
        getAbleCarePlanNameTextView()?.setTextOrHide(item.carePlanName)
        // The icon's visibility depends only on whether carePlanName is null, while setTextOrHide
        // decides the name view separately.
        getAbleCarePlanIconImageView()?.setVisible(item.carePlanName != null)
        getAbleNameTextView()?.setText(item.name)
        bindMetricViews(
            metricLabelTextView = getAbleMetricLabelTextView(),
            metricValueTextView = getAbleMetricValueTextView()
        )
        // A null answer means the user has not responded yet, so both answer buttons show and the
        // recorded response and its clear button hide. A non-null answer does the reverse.
        if (item.ableToComplete == null) {
            getAbleNegativeIconButtonView()?.apply {
                // Reset first because a recycled view may still show the spinner from a tap made
                // while bound to an earlier item. The spinner set on click stays until the next
                // bind.
                setLoading(false)
                showView()
                setOnClickListener {
                    setLoading(true)
                    // The negative button reports false for this item id; the positive button
                    // below reports true for the same id.
                    presenter.onAbleToCompleteChanged(item.id, false)
                }
            }
            getAblePositiveIconButtonView()?.apply {
                setLoading(false)
                showView()
                setOnClickListener {
                    setLoading(true)
                    presenter.onAbleToCompleteChanged(item.id, true)
                }
            }
            getAbleResponseImageView()?.hideView()
            getAbleResponseClearButtonView()?.hideView()
        } else {
            getAbleNegativeIconButtonView()?.hideView()
            getAblePositiveIconButtonView()?.hideView()
            // Shows the recorded answer: true and false each select their own pair of image and
            // tint theme attributes.
            getAbleResponseImageView()?.apply {
                // Indices into the AppTheme styleable
                val (backgroundImageAttr, backgroundTintAttr) = if (item.ableToComplete == true) {
                    32 to 3
                } else {
                    31 to 2
                }
                setImageResource(context.getThemeResourceId(AppThemeAttrs.AppTheme, backgroundImageAttr))
                // The tint is applied to the background here, whereas the scale response tints the
                // image itself.
                backgroundTintList = ColorStateList.valueOf(context.getThemeColor(AppThemeAttrs.AppTheme, backgroundTintAttr))
                showView()
            }
            getAbleResponseClearButtonView()?.apply {
                setLoading(false)
                // configure takes the label and the click action; a tap starts loading and asks
                // the presenter to clear the answer for this id.
                configure(item.clearLabel) {
                    setLoading(true)
                    presenter.onAbleResponseCleared(item.id)
                }
                showView()
            }
        }
    }

    private fun setAchieveItem(item: AchieveItem) {
        setPaddingRelative(paddingStart, dpToPxInt(15), paddingEnd, dpToPxInt(15))
        // The checkbox mirrors the stored achieved flag. Its loading is cleared here because
        // onAchieveClicked turns it on.
        getAchieveAchievedCheckboxView()?.apply {
            setLoading(false)
            setChecked(item.achieved)
        }
        getAchieveCarePlanNameTextView()?.setTextOrHide(item.carePlanName)
        getAchieveCarePlanIconImageView()?.setVisible(item.carePlanName != null)
        getAchieveNameTextView()?.setText(item.name)
        bindMetricViews(
            metricLabelTextView = getAchieveMetricLabelTextView(),
            metricValueTextView = getAchieveMetricValueTextView()
        )
        // There are seven fixed slots, and each slot number is compared against goalCount and
        // achievedCount, so counts above 7 add no further icons.
        bindAchievementIcon(getAchieveAchievement1ImageView(), 1, item.goalCount, item.achievedCount)
        bindAchievementIcon(getAchieveAchievement2ImageView(), 2, item.goalCount, item.achievedCount)
        bindAchievementIcon(getAchieveAchievement3ImageView(), 3, item.goalCount, item.achievedCount)
        bindAchievementIcon(getAchieveAchievement4ImageView(), 4, item.goalCount, item.achievedCount)
        bindAchievementIcon(getAchieveAchievement5ImageView(), 5, item.goalCount, item.achievedCount)
        bindAchievementIcon(getAchieveAchievement6ImageView(), 6, item.goalCount, item.achievedCount)
        bindAchievementIcon(getAchieveAchievement7ImageView(), 7, item.goalCount, item.achievedCount)
        // The listener captures the item from this bind, so a tap sends the inverse of the
        // achieved value as it was when bound.
        getAchieveAchievedTapTargetButton()?.setOnClickListener {
            onAchieveClicked(item)
        }
    }

    /**
     * Picks an icon per slot. A slot that is achieved and within the goal gets the okay icon, one
     * achieved beyond the goal gets the star, an unmet goal slot gets the empty icon, and a slot
     * past both counts is hidden. Example: goalCount 3 and achievedCount 5 give okay for slots 1
     * to 3, star for 4 and 5, and hidden for 6 and 7. goalCount 5 and achievedCount 2 give okay
     * for 1 and 2, empty for 3 to 5, and hidden for 6 and 7.
     */
    private fun bindAchievementIcon(imageView: ImageView?, number: Int, goalCount: Int, achievedCount: Int) {
        val isGoalIcon = number <= goalCount
        val isAchievementIcon = number <= achievedCount
        val drawable = when {
            isAchievementIcon && !isGoalIcon -> R.drawable.ic_thumb_track_star
            isAchievementIcon && isGoalIcon -> R.drawable.ic_thumb_track_okay
            !isAchievementIcon && isGoalIcon -> R.drawable.ic_thumb_track_empty
            else -> null
        }
        imageView?.apply {
            if (drawable == null) {
                hideView()
            } else {
                setImageResource(drawable)
                showView()
            }
        }
    }

    /**
     * Shows each view only when the stored item's field is neither null nor empty. If no item has
     * been stored yet, both views are hidden.
     */
    private fun bindMetricViews(metricLabelTextView: BetterTextView?, metricValueTextView: BetterTextView?) {
        metricLabelTextView?.apply {
            if (item?.metricLabel.isNullOrEmpty()) {
                hideView()
            } else {
                text = item?.metricLabel
                showView()
            }
        }
        metricValueTextView?.apply {
            if (item?.metricValue.isNullOrEmpty()) {
                hideView()
            } else {
                text = item?.metricValue
                showView()
            }
        }
    }

    /**
     * Only the checkbox shows loading. The checked state is not changed here; it changes when the
     * presenter's updated item is bound again.
     */
    private fun onAchieveClicked(item: AchieveItem) {
        val actionId = item.id
        val status = item.achieved
        getAchieveAchievedCheckboxView()?.setLoading(true)
        presenter.onActionStatusChanged(actionId, !status)
    }

    private fun setScaleItem(item: ScaleItem) {
        setPaddingRelative(paddingStart, dpToPxInt(15), paddingEnd, dpToPxInt(15))
        getScaleCarePlanNameTextView()?.setTextOrHide(item.carePlanName)
        getScaleCarePlanIconImageView()?.setVisible(item.carePlanName != null)
        getScaleNameTextView()?.setText(item.name)
        bindMetricViews(
            metricLabelTextView = getScaleMetricLabelTextView(),
            metricValueTextView = getScaleMetricValueTextView()
        )
        // A null scaleValue shows the entry control for picking a response. Any stored response
        // hides the control and shows the recorded response with a clear button instead.
        if (item.scaleValue == null) {
            getScaleEntryView()?.apply {
                // clearLoading resets the entry control for reuse. A selection starts no loading
                // here; it only forwards the selected value with the item id.
                clearLoading()
                showView()
                setSelectionListener {
                    presenter.onScaleValueSelected(item.id, it)
                }
            }
            getScaleResponseImageView()?.hideView()
            getScaleResponseClearButtonView()?.hideView()
        } else {
            getScaleEntryView()?.hideView()
            getScaleResponseImageView()?.apply {
                // Indices into the AppTheme styleable
                val (backgroundImageAttr, backgroundTintAttr) = when (item.scaleValue) {
                    "strongly-agree" -> 41 to 8
                    "agree" -> 37 to 5
                    "strongly-disagree" -> 42 to 9
                    "disagree" -> 39 to 6
                    else -> 40 to 7
                }
                setImageResource(context.getThemeResourceId(AppThemeAttrs.AppTheme, backgroundImageAttr))
                // Unlike the able response, the tint goes to the image rather than the background.
                // Any scaleValue other than the four named strings takes the last pair.
                imageTintList = ColorStateList.valueOf(context.getThemeColor(AppThemeAttrs.AppTheme, backgroundTintAttr))
                showView()
            }
            getScaleResponseClearButtonView()?.apply {
                setLoading(false)
                // The same clear pattern as the able row: a tap starts loading and asks the
                // presenter to clear this item's scale response.
                configure(item.clearLabel) {
                    setLoading(true)
                    presenter.onScaleResponseCleared(item.id)
                }
                showView()
            }
        }
    }

    private fun setValueItem(item: ValueItem) {
        setPaddingRelative(paddingStart, dpToPxInt(15), paddingEnd, dpToPxInt(15))
        getValueCarePlanNameTextView()?.setTextOrHide(item.carePlanName)
        getValueCarePlanIconImageView()?.setVisible(item.carePlanName != null)
        getValueNameTextView()?.setText(item.name)
        bindMetricViews(
            metricLabelTextView = getValueMetricLabelTextView(),
            metricValueTextView = getValueMetricValueTextView()
        )
        // With no recorded value, the add button shows, labelled with buttonLabel. With a value,
        // the add button hides and the formatted value shows with a clear button.
        if (item.value == null) {
            getValueAddButtonView()?.apply {
                setLoading(false)
                configure(item.buttonLabel) {
                    setLoading(true)
                    // Only reports the tap with the item id; the value itself is not entered in
                    // this view.
                    presenter.onValueAddClicked(item.id)
                }
                showView()
            }
            getValueResponseTextView()?.hideView()
            getValueResponseClearButtonView()?.hideView()
        } else {
            getValueAddButtonView()?.hideView()
            // value is non-null in this branch, and formatDecimal turns it into the displayed
            // text.
            getValueResponseTextView()?.setTextOrHide(item.value?.formatDecimal())
            getValueResponseClearButtonView()?.apply {
                setLoading(false)
                configure(item.clearLabel) {
                    setLoading(true)
                    presenter.onValueResponseCleared(item.id)
                }
                showView()
            }
        }
    }

    /**
     * The values expected in layoutType. getLayout maps each one to its layout and anything else
     * to the skeleton layout.
     */
    private object LayoutType {
        const val ABLE = 1
        const val ACHIEVE = 2
        const val SCALE = 3
        const val VALUE = 4
    }
}
