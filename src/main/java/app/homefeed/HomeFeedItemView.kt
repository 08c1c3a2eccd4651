/*
 * Builds one home-feed card row as a vertical LinearLayout, then fills it from a Card. The
 * constructor picks the inflated layout once, from an integer type code. It inflates that layout
 * before anything else. Only then, for codes 1 to 11 or 20, does it create a child notification
 * view inside the wrapper frame, because the wrapper lookup needs the inflated hierarchy. Each
 * child view is reached through a getter that runs a fresh id lookup on every access and yields
 * null when the layout lacks that id, so binding a card to a row inflated for another type leaves
 * those parts untouched. bind dispatches on the Card subtype to one per-card method, which copies
 * text, sets visibility and wires callbacks to the NotificationListener, and then applies the
 * card's top background.
 */
package app.homefeed

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import app.logging.NotificationItemView
import com.airbnb.lottie.LottieAnimationView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.CheckboxView
import com.melmenex.myhealth.ui.widgets.FeelingEntryView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setDimmed
import com.melmenex.myhealth.util.setImageResourceOrHide
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setVisibleAnimated
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

/**
 * The class offers only a (parent, type) constructor and none of the standard View constructors,
 * so it is created in code and never inflated from XML.
 */
@SuppressLint("ViewConstructor")
class HomeFeedItemView(
    parent: ViewGroup,
    private val type: Int
): LinearLayout(parent.context), ItemBinder {
    /**
     * Set only for type codes 1 to 11, and only when the inflated layout has the wrapper frame;
     * otherwise it stays null and bindNotification does nothing.
     */
    private var notificationView: NotificationItemView? = null
    /**
     * Written with its full package name because the simple name NotificationItemView is imported
     * from app.logging; this field holds the app.homefeed class and is set only for type 20.
     */
    private var reminderView: app.homefeed.NotificationItemView? = null

    init {
        orientation = VERTICAL
        // Full parent width and content height, set here so the row spans its parent even though
        // it is built in code rather than inflated.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The third argument makes this row the root, so the chosen layout's views become its
        // children and the id lookups below can find them.
        inflate(getContext(), getLayout(), this)

        // Codes 1 to 11 and code 20 both get the notification layout from getLayout, but each
        // builds a different child class into the same wrapper.
        if (isNotificationType()) {
            // If the layout has no wrapper frame, no child is created and the matching field stays
            // null.
            notificationWrapper?.let { wrapper ->
                val view = NotificationItemView(wrapper, type)

                notificationView = view
                wrapper.addView(view)
            }
        } else if (type == 20) {
            notificationWrapper?.let { wrapper ->
                val view = app.homefeed.NotificationItemView(wrapper, type)
                reminderView = view
                wrapper.addView(view)
            }
        }
    }

    // Returns the view with the given id, or null when it is missing or of another type.
    private inline fun <reified T : View> findOptionalView(id: Int): T? {
        return try {
            findViewById<View>(id) as? T
        } catch (e: ClassCastException) {
            null
        }
    }

    /**
     * Like every getter below, this one calls findOptionalView on each read and caches nothing, so
     * repeated reads inside one bind method repeat the lookup.
     */
    private val bannerMessageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemBannerMessage)

    private val chartAddButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemChartAdd)

    private val chartBackgroundImageView: ImageView?
        get() = findOptionalView(R.id.homeFeedItemChartBackground)

    private val chartChevronImageView: ImageView?
        get() = findOptionalView(R.id.homeFeedItemChartChevron)

    private val chartContainer: ViewGroup?
        get() = findOptionalView(R.id.homeFeedItemChartContainer)

    private val chartFeelingEntryView: FeelingEntryView?
        get() = findOptionalView(R.id.homeFeedItemChartFeelingEntry)

    private val chartIconBackgroundImageView: ImageView?
        get() = findOptionalView(R.id.homeFeedItemChartIconBackground)

    private val chartIconImageView: ImageView?
        get() = findOptionalView(R.id.homeFeedItemChartIcon)

    private val chartIconWrapper: FrameLayout?
        get() = findOptionalView(R.id.homeFeedItemChartIconWrapper)

    private val chartLabelTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartLabel)

    private val chartPromptBelowValueSpace: Space?
        get() = findOptionalView(R.id.homeFeedItemChartPromptBelowValueSpacer)

    private val chartPromptBelowValueTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartPromptBelowValue)

    private val chartPromptTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartPrompt)

    private val chartTimestampTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartTimestamp)

    private val chartTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartType)

    private val chartUnit2TextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartUnit2)

    private val chartUnitTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartUnit)

    private val chartValue2TextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartValue2)

    private val chartValueTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemChartValue)

    private val devicePromptDismissButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemDevicePromptDismiss)

    private val devicePromptMessageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemDevicePromptMessage)

    private val devicePromptSubmitButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemDevicePromptSubmit)

    private val devicePromptTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemDevicePromptTitle)

    private val endAnimationView: LottieAnimationView?
        get() = findOptionalView(R.id.homeFeedItemEndAnimation)

    private val endMessageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemEndMessage)

    private val interviewDismissButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemInterviewDismiss)

    private val interviewMessageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemInterviewMessage)

    private val interviewNameTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemInterviewName)

    private val interviewSubmitButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemInterviewSubmit)

    private val interviewTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemInterviewTitle)

    private val medicationsItemsLayout: LinearLayout?
        get() = findOptionalView(R.id.homeFeedItemMedicationsItems)

    private val medicationsTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemMedicationsType)

    /**
     * The only lookup used during construction; the child notification view is added into this
     * frame.
     */
    private val notificationWrapper: FrameLayout?
        get() = findOptionalView(R.id.homeFeedItemNotificationWrapper)

    private val shortcutsItemsLayout: LinearLayout?
        get() = findOptionalView(R.id.homeFeedItemShortcutsItems)

    private val shortcutsTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemShortcutsType)

    private val summaryActionsHeaderBgView: View?
        get() = findOptionalView(R.id.homeFeedItemSummaryActionsHeaderBg)

    private val summaryActionsHeaderIconImageView: ImageView?
        get() = findOptionalView(R.id.homeFeedItemSummaryActionsHeaderIcon)

    private val summaryActionsHeaderTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryActionsHeaderText)

    private val summaryActionsLayout: LinearLayout?
        get() = findOptionalView(R.id.homeFeedItemSummaryActionsItems)

    private val summaryNutritionCaloriesAverageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionCaloriesAverage)

    private val summaryNutritionCaloriesGoalTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionCaloriesGoal)

    private val summaryNutritionCaloriesLabelTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionCaloriesLabel)

    private val summaryNutritionCarbsAverageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionCarbsAverage)

    private val summaryNutritionCarbsGoalTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionCarbsGoal)

    private val summaryNutritionCarbsLabelTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionCarbsLabel)

    private val summaryNutritionFatAverageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionFatAverage)

    private val summaryNutritionFatGoalTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionFatGoal)

    private val summaryNutritionFatLabelTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionFatLabel)

    private val summaryNutritionHeaderAverageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionHeaderAverage)

    private val summaryNutritionHeaderBgView: View?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionHeaderBg)

    private val summaryNutritionHeaderGoalTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionHeaderGoal)

    private val summaryNutritionHeaderIconImageView: ImageView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionHeaderIcon)

    private val summaryNutritionHeaderTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionHeaderText)

    private val summaryNutritionProteinAverageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionProteinAverage)

    private val summaryNutritionProteinGoalTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionProteinGoal)

    private val summaryNutritionProteinLabelTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryNutritionProteinLabel)

    private val summaryTypeTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryType)

    private val summaryWeekTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemSummaryTimestamp)

    private val todoDueDateTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemTodoDueDate)

    private val todoEntryCheckboxView: CheckboxView?
        get() = findOptionalView(R.id.homeFeedItemTodoEntry)

    private val todoSubmitButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemTodoSubmit)

    private val todoTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemTodoTitle)

    /**
     * Shown or hidden by updateTopBackground at the end of every bind call.
     */
    private val topBackgroundView: View?
        get() = findOptionalView(R.id.homeFeedItemTopBackground)

    private val miviRaMessageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemMiviRaMessage)

    private val miviRaPromptMessageTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemMiviRaPromptMessage)

    private val miviRaPromptSubmitButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemMiviRaPromptSubmit)

    private val miviRaPromptTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemMiviRaPromptTitle)

    private val miviRaSubmitButtonView: ButtonView?
        get() = findOptionalView(R.id.homeFeedItemMiviRaSubmit)

    private val miviRaTitleTextView: BetterTextView?
        get() = findOptionalView(R.id.homeFeedItemMiviRaTitle)

    /**
     * True for 1 through 11 inclusive. Zero, negative codes and 12 and above are false. Code 20
     * also uses the notification layout, but it is tested on its own.
     */
    private fun isNotificationType(): Boolean {
        return type > 0 && type <= 11
    }

    // Type 20 keeps the notification layout; its content is a summary notification view.
    @LayoutRes
    private fun getLayout(): Int {
        // The notification range is checked first, and each remaining code is matched exactly. Any
        // code without a branch, such as 0 or 24, falls through to the skeleton layout.
        return when {
            isNotificationType() -> R.layout.home_feed_item_notification
            type == 12 -> R.layout.home_feed_item_chart
            type == 13 -> R.layout.home_feed_item_banner
            type == 15 -> R.layout.home_feed_item_wellness_vision
            type == 14 -> R.layout.home_feed_item_wellness_vision_prompt
            type == 16 -> R.layout.home_feed_item_device_prompt
            type == 21 -> R.layout.home_feed_item_todo
            type == 18 -> R.layout.home_feed_item_shortcuts
            type == 19 -> R.layout.home_feed_item_summary
            type == 20 -> R.layout.home_feed_item_notification
            type == 17 -> R.layout.home_feed_item_medications
            type == 22 -> R.layout.home_feed_item_interview
            type == 23 -> R.layout.home_feed_item_end
            else -> R.layout.home_feed_item_skeleton
        }
    }

    /**
     * A null id hides the view. A resource id is set as the background first, then the view is
     * shown.
     */
    private fun updateTopBackground(@DrawableRes drawableResId: Int?) {
        topBackgroundView?.apply {
            if (drawableResId == null) {
                hideView()
            } else {
                setBackgroundResource(drawableResId)
                showView()
            }
        }
    }

    /**
     * The listener is not used here; only the message is written into the banner text view.
     */
    private fun bindAlert(item: Card.BannerUpgrade, listener: NotificationListener) {
        bannerMessageTextView?.apply {
            text = item.message
        }
    }

    /**
     * Writes into the same banner text view as bindAlert; the two card kinds differ only in which
     * Card subtype they read.
     */
    private fun bindBanner(item: Card.BannerSurvey, listener: NotificationListener) {
        bannerMessageTextView?.apply {
            text = item.message
        }
    }

    /**
     * Copies every chart field into its view, then picks one of two text-size sets for the value,
     * unit and label views, and finally wires the add button and the feeling entry to the
     * listener.
     */
    private fun bindChart(item: Card.Chart, listener: NotificationListener) {
        chartBackgroundImageView?.apply {
            // item.background goes to setImageResourceOrHide, which decides whether the image
            // shows.
            setImageResourceOrHide(item.background)
        }

        chartChevronImageView?.apply {
            visibility = if (item.chevronVisible) View.VISIBLE else View.GONE
        }

        chartContainer?.apply {
            // Any foreground on the container is cleared, then the chevron flag is passed to
            // setDimmed, so dimming follows chevronVisible.
            foreground = null
            setDimmed(item.chevronVisible)
        }

        chartIconBackgroundImageView?.apply {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
            // example one without a leading '#', and that exception leaves bind.
            imageTintList = ColorStateList.valueOf(Color.parseColor(item.iconBackgroundColor))
        }

        chartIconImageView?.apply {
            setImageResource(item.icon)
        }

        chartIconWrapper?.apply {
            visibility = if (item.iconVisible) View.VISIBLE else View.GONE
        }

        chartLabelTextView?.apply {
            setTextOrHide(item.label)
        }

        chartPromptBelowValueTextView?.apply {
            setTextOrHide(item.belowValuePromptText)
        }

        chartPromptBelowValueSpace?.apply {
            // The spacer follows only whether the prompt text is null, while the text view's own
            // visibility is left to setTextOrHide.
            visibility = if (item.belowValuePromptText != null) View.VISIBLE else View.GONE
        }

        chartPromptTextView?.apply {
            setTextOrHide(item.mainPromptText)
        }

        chartTitleTextView?.apply {
            text = item.title
        }

        chartTimestampTextView?.apply {
            setTextOrHide(item.timestamp)
        }

        chartUnitTextView?.apply {
            setTextOrHide(item.unit)
        }

        chartUnit2TextView?.apply {
            setTextOrHide(item.unit2)
        }

        chartValueTextView?.apply {
            setTextOrHide(item.value)
        }

        chartValue2TextView?.apply {
            setTextOrHide(item.value2)
        }

        // Shrinking starts true whenever a below-value prompt exists; the next step can also turn
        // it on.
        var shouldShrinkText = item.belowValuePromptText != null

        // A value longer than six characters forces the small sizes. For example, "12,345.6" has 8
        // characters and shrinks, while "72" with no prompt keeps the large sizes.
        item.value?.apply {
            if (length > 6) {
                shouldShrinkText = true
            }
        }

        // Both value views get the same size: 16 with 16 dp bottom padding when shrunk, and 26
        // with 30 dp otherwise.
        listOf(chartValueTextView, chartValue2TextView).forEach {
            val textSize = if (shouldShrinkText) 16f else 26f
            val paddingBottomDp = if (shouldShrinkText) 16f else 30f
            it?.textSize = textSize
            // Runs after the size is set and receives that same size along with the padding in dp.
            it?.adjustVerticalPadding(paddingBottomDp, textSize)
        }

        // Unit views get 12 when shrunk and 14 otherwise, so they stay smaller than the values in
        // both cases.
        listOf(chartUnitTextView, chartUnit2TextView).forEach {
            val textSize = if (shouldShrinkText) 12f else 14f
            it?.textSize = textSize
        }

        chartLabelTextView?.apply {
            val textSize = if (shouldShrinkText) 14f else 18f
            // The label size is set explicitly in sp: 14 when shrunk, 18 otherwise.
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        }

        chartAddButtonView?.apply {
            // A click reports item.chartType through onNotificationShown. Setting the listener
            // replaces any earlier one, so rebinding never stacks clicks.
            setOnClickListener { listener.onNotificationShown(item.chartType) }
            visibility = if (item.addButtonVisible) View.VISIBLE else View.GONE
        }

        chartFeelingEntryView?.apply {
            // The position chosen in the feeling entry is forwarded unchanged to
            // onPositionSelected.
            setSelectionListener { listener.onPositionSelected(it) }
            visibility = if (item.isCustomFeelingEntry) View.VISIBLE else View.GONE
        }
    }

    private fun bindNotification(item: Card.Notification, listener: NotificationListener) {
        // This is a no-op when notificationView is null, for example when a Notification card is
        // bound to a row built for code 20 or above 11.
        notificationView?.bind(item.notificationItem, listener)
    }

    private fun bindDevicePrompt(item: Card.DevicePrompt, listener: NotificationListener) {
        devicePromptTitleTextView?.apply {
            text = item.title
        }

        devicePromptMessageTextView?.apply {
            text = item.message
        }

        devicePromptSubmitButtonView?.apply {
            // configure receives the label and the click action. Submit calls openLink with the
            // card id.
            configure(item.submitLabel) { listener.openLink(item.id) }
        }

        devicePromptDismissButtonView?.apply {
            // Dismiss calls onTypeSelected with the same card id.
            configure(item.dismissLabel) { listener.onTypeSelected(item.id) }
        }
    }

    private fun bindInterview(item: Card.Interview, listener: NotificationListener) {
        interviewTitleTextView?.apply {
            text = item.title
        }

        interviewMessageTextView?.apply {
            text = item.message
        }

        interviewNameTextView?.apply {
            text = item.name
        }

        interviewDismissButtonView?.apply {
            // Dismiss calls openNotification with the card id.
            configure(item.dismissLabel) { listener.openNotification(item.id) }
        }

        interviewSubmitButtonView?.apply {
            configure(item.submitLabel) {
                // Submit passes the card id, interview id, active question id and the blocking
                // flag, the last one under the parameter name isFho.
                listener.trackAnalytics(
                    id = item.id,
                    interviewId = item.interviewId,
                    questionId = item.activeQuestionId,
                    isFho = item.blocking
                )
            }
        }
    }

    /**
     * The clicked view is ignored; a title click only calls onRefresh.
     */
    private fun onMedicationsTitleClick(listener: NotificationListener, view: View) {
        listener.onRefresh()
    }

    private fun bindMedications(item: Card.MedicationScheduler, listener: NotificationListener) {
        medicationsTitleTextView
            ?.apply {
                text = item.title

                setOnClickListener { onMedicationsTitleClick(listener, it) }
            }

        medicationsItemsLayout?.apply {
            // Old rows are removed before new ones are added. Without this step, a second bind on
            // the same row would append the new entries after the stale ones.
            removeAllViews()

            item.items.forEach {
                // One HomeFeedItemMedicationsView is added per entry, in list order. An empty list
                // leaves the layout empty.
                addView(HomeFeedItemMedicationsView(
                    context,
                    it,
                    { schedulerId, isTaken ->
                        listener.navigateTo(item.id, schedulerId, isTaken, it.medication.name, it.medication.time)
                    },
                    { statementId, schedulerId -> listener.logEvent2(statementId, schedulerId) }
                ))
            }
        }
    }

    private fun bindReminder(
        item: Card.SummaryNotification,
        listener: NotificationListener
    ) {
        // reminderView is set only for type 20, so on any other row this does nothing.
        reminderView?.bind(item.item, listener)
    }

    private fun bindShortcuts(item: Card.Shortcuts, listener: NotificationListener) {
        shortcutsTitleTextView?.apply {
            text = item.title
        }

        shortcutsItemsLayout?.apply {
            // Cleared first for the same reason as the medications list, so rebinding replaces the
            // rows instead of adding to them.
            removeAllViews()

            item.items.forEach {
                addView(HomeFeedItemShortcutsView(
                    context,
                    it,
                    { page -> listener.trackPage(page) }
                ))
            }
        }
    }

    private fun bindSummary(item: Card.Summary, listener: NotificationListener) {
        summaryTypeTextView?.apply {
            text = item.title
        }

        summaryWeekTextView?.apply {
            text = item.week
        }

        // Visibility is applied before any content, so the per-view hide decisions made by
        // setTextOrHide below come last and are kept.
        setSummaryActionsVisible(item.showActions)
        setSummaryNutritionVisible(item.showNutrition)

        // When showActions is false, the hidden views keep whatever text, rows and click listener
        // an earlier bind gave them.
        if (item.showActions) {
            summaryActionsHeaderBgView?.apply {
                setOnClickListener { onSummaryActionsHeaderClick(listener, it) }
            }

            summaryActionsHeaderTextView?.apply {
                setTextOrHide(item.actionsHeader)
            }

            summaryActionsLayout?.apply {
                removeAllViews()

                item.actions.forEach {
                    addView(SummaryActionItemView(
                        this@HomeFeedItemView.context,
                        it,
                        { listener.openScreen(it) }
                    ))
                }
            }
        }

        // Same pattern as the actions block. When showNutrition is false, none of the nutrition
        // texts or the header click are refreshed.
        if (item.showNutrition) {
            summaryNutritionHeaderBgView?.apply {
                setOnClickListener { onSummaryNutritionHeaderClick(listener, it) }
            }

            summaryNutritionHeaderTextView?.apply {
                setTextOrHide(item.nutritionHeader)
            }

            summaryNutritionHeaderAverageTextView?.apply {
                setTextOrHide(item.nutritionHeaderAverage)
            }

            summaryNutritionHeaderGoalTextView?.apply {
                setTextOrHide(item.nutritionHeaderGoal)
            }

            summaryNutritionCaloriesAverageTextView?.apply {
                setTextOrHide(item.nutritionCaloriesAverage)
            }

            summaryNutritionCaloriesGoalTextView?.apply {
                setTextOrHide(item.nutritionCaloriesGoal)
            }

            summaryNutritionCaloriesLabelTextView?.apply {
                setTextOrHide(item.nutritionCaloriesLabel)
            }

            summaryNutritionCarbsAverageTextView?.apply {
                setTextOrHide(item.nutritionCarbsAverage)
            }

            summaryNutritionCarbsGoalTextView?.apply {
                setTextOrHide(item.nutritionCarbsGoal)
            }

            summaryNutritionCarbsLabelTextView?.apply {
                setTextOrHide(item.nutritionCarbsLabel)
            }

            summaryNutritionFatAverageTextView?.apply {
                setTextOrHide(item.nutritionFatAverage)
            }

            summaryNutritionFatGoalTextView?.apply {
                setTextOrHide(item.nutritionFatGoal)
            }

            summaryNutritionFatLabelTextView?.apply {
                setTextOrHide(item.nutritionFatLabel)
            }

            summaryNutritionProteinAverageTextView?.apply {
                setTextOrHide(item.nutritionProteinAverage)
            }

            summaryNutritionProteinGoalTextView?.apply {
                setTextOrHide(item.nutritionProteinGoal)
            }

            summaryNutritionProteinLabelTextView?.apply {
                setTextOrHide(item.nutritionProteinLabel)
            }
        }
    }

    /**
     * Both header handlers ignore the clicked view. The actions header calls onEmpty, and the
     * nutrition header calls onClose.
     */
    private fun onSummaryActionsHeaderClick(listener: NotificationListener, view: View) {
        listener.onEmpty()
    }

    private fun onSummaryNutritionHeaderClick(listener: NotificationListener, view: View) {
        listener.onClose()
    }

    /**
     * Takes no listener. The message is set, and the animation view loads the named JSON file from
     * the app's assets.
     */
    private fun setEndItem(item: Card.End) {
        endMessageTextView
            ?.apply {
                text = item.message
            }

        endAnimationView
            ?.apply {
                setAnimation("lottie-success.json")
            }
    }

    /**
     * These four views change visibility through setVisibleAnimated, whereas the nutrition views
     * switch immediately.
     */
    private fun setSummaryActionsVisible(isVisible: Boolean) {
        listOf(
            summaryActionsHeaderBgView,
            summaryActionsHeaderIconImageView,
            summaryActionsHeaderTextView,
            summaryActionsLayout
        ).forEach {
            it?.setVisibleAnimated(isVisible)
        }
    }

    /**
     * Covers all seventeen nutrition views, including the header icon, which bindSummary shows or
     * hides but never fills.
     */
    private fun setSummaryNutritionVisible(isVisible: Boolean) {
        listOf(
            summaryNutritionHeaderBgView,
            summaryNutritionHeaderIconImageView,
            summaryNutritionHeaderTextView,
            summaryNutritionHeaderGoalTextView,
            summaryNutritionHeaderAverageTextView,
            summaryNutritionCaloriesAverageTextView,
            summaryNutritionCaloriesGoalTextView,
            summaryNutritionCaloriesLabelTextView,
            summaryNutritionCarbsAverageTextView,
            summaryNutritionCarbsGoalTextView,
            summaryNutritionCarbsLabelTextView,
            summaryNutritionFatAverageTextView,
            summaryNutritionFatGoalTextView,
            summaryNutritionFatLabelTextView,
            summaryNutritionProteinAverageTextView,
            summaryNutritionProteinGoalTextView,
            summaryNutritionProteinLabelTextView
        ).forEach {
            // Set directly with no animation. GONE also removes the views from the layout.
            it?.visibility = if (isVisible) View.VISIBLE else View.GONE
        }
    }

    private fun bindTodo(item: Card.Todo, listener: NotificationListener) {
        todoTitleTextView?.apply {
            text = item.title
        }

        todoDueDateTextView?.apply {
            text = item.dueDate
        }

        todoEntryCheckboxView?.apply {
            setText(item.message)
            // Both callback arguments are ignored, so checking and unchecking alike call
            // showDetails with the card id.
            setOnCheckChangeListener { _, _ -> listener.showDetails(item.id) }
        }

        todoSubmitButtonView?.apply {
            configure(item.submitLabel) { listener.showMessage(item.id, item.todoId) }
        }
    }

    private fun bindMiviRa(
        item: Card.MiviRa,
        listener: NotificationListener
    ) {
        miviRaTitleTextView?.apply {
            text = item.title
        }

        miviRaMessageTextView?.apply {
            text = item.message
        }

        miviRaSubmitButtonView?.apply {
            // Submit passes item.goalId to openUrl.
            configure(item.submitLabel) { listener.openUrl(item.goalId) }
        }
    }

    private fun bindMiviRaPrompt(
        item: Card.MiviRaPrompt,
        listener: NotificationListener
    ) {
        miviRaPromptTitleTextView?.apply {
            text = item.title
        }

        miviRaPromptMessageTextView?.apply {
            text = item.message
        }

        miviRaPromptSubmitButtonView?.apply {
            // Submit calls onRetry with no card data at all.
            configure(item.submitLabel) { listener.onRetry() }
        }
    }

    override fun bind(item: Card, listener: NotificationListener) {
        // Each Card subtype goes to exactly one method. Unknown binds nothing, and End is the only
        // branch that takes no listener.
        when (item) {
            is Card.Notification -> bindNotification(item, listener)
            is Card.Chart -> bindChart(item, listener)
            is Card.BannerSurvey -> bindBanner(item, listener)
            is Card.BannerUpgrade -> bindAlert(item, listener)
            is Card.DevicePrompt -> bindDevicePrompt(item, listener)
            is Card.Interview -> bindInterview(item, listener)
            is Card.MedicationScheduler -> bindMedications(item, listener)
            is Card.Shortcuts -> bindShortcuts(item, listener)
            is Card.Summary -> bindSummary(item, listener)
            is Card.SummaryNotification -> bindReminder(item, listener)
            is Card.Todo -> bindTodo(item, listener)
            is Card.MiviRa -> bindMiviRa(item, listener)
            is Card.MiviRaPrompt -> bindMiviRaPrompt(item, listener)
            is Card.End -> setEndItem(item)
            is Card.Unknown -> {}
        }

        // Runs after every branch, including Unknown, so the top background always matches the
        // card bound most recently.
        updateTopBackground(item.topBackground)
    }

    companion object
}
