/*
 * Renders one of four summary-card variants into an inflated layout, switching which chart,
 * legend, text and weekly rows are visible. setCompletion is the public entry point. It first
 * applies the shared titles and dates, then checks the card's concrete type and calls one variant
 * setter. Each variant setter fills its own views and hides the sections the other variants use,
 * so when the view is reused for a different card type, the earlier type's content does not
 * linger. playConfetti is separate from this and uses the view's measured width to size its
 * emitter.
 */
package com.melmenex.myhealth.ui.actions.detail.completion

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.melmenex.myhealth.ui.actions.detail.completion.scale.ActionScaleLegendView
import com.melmenex.myhealth.ui.actions.detail.completion.scale.ActionScaleWeeklyCompletionView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.IconListView
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.makeInvisible
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R
import com.txusballesteros.widgets.FitChart
import com.txusballesteros.widgets.FitChartValue
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import app.summary.SummaryCard
import app.summary.SummaryCard.AchievementSummary
import app.summary.SummaryCard.CompletionSummary
import app.summary.SummaryCard.ScaleSummary
import app.summary.SummaryCard.ValueSummary
import app.main.AppThemeAttrs

class ActionCompletionView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

  /**
   * Each getter calls findViewById on every access instead of caching. The safe cast `as?` returns
   * null when the id is absent or the view has a different type, and every caller uses `?.`, so a
   * missing view is skipped without error.
   */
  private val confettiView get() = findViewById<View?>(R.id.actionCompletionViewConfettiWrapper) as? KonfettiView
  private val topTitleTextView get() = findViewById<View?>(R.id.actionCompletionViewTopTitle) as? BetterTextView
  private val startDateLabelTextView get() = findViewById<View?>(R.id.actionCompletionViewStartDateLabel) as? BetterTextView
  private val startDateValueTextView get() = findViewById<View?>(R.id.actionCompletionViewStartDateValue) as? BetterTextView
  private val endDateLabelTextView get() = findViewById<View?>(R.id.actionCompletionViewEndDateLabel) as? BetterTextView
  private val endDateValueTextView get() = findViewById<View?>(R.id.actionCompletionViewEndDateValue) as? BetterTextView
  private val bottomTitleTextView get() = findViewById<View?>(R.id.actionCompletionViewBottomTitle) as? BetterTextView
  private val progressFitChart get() = findViewById<View?>(R.id.actionCompletionViewProgress) as? FitChart
  private val progressTextView get() = findViewById<View?>(R.id.actionCompletionViewProgressLabel) as? BetterTextView
  private val progressNoDataTextView get() = findViewById<View?>(R.id.actionCompletionViewProgressNoData) as? BetterTextView
  private val ableLegendLayout get() = findViewById<View?>(R.id.actionCompletionViewAbleLegend) as? ConstraintLayout
  private val ableLegendYesTextView get() = findViewById<View?>(R.id.actionCompletionViewAbleLegendYesValue) as? BetterTextView
  private val ableLegendNoTextView get() = findViewById<View?>(R.id.actionCompletionViewAbleLegendNoValue) as? BetterTextView
  private val scaleLegendView get() = findViewById<View?>(R.id.actionCompletionViewScaleLegend) as? ActionScaleLegendView
  private val allTimeCompletedValueTextView get() = findViewById<View?>(R.id.actionCompletionViewAllTimeCompletedValue) as? BetterTextView
  private val allTimeExtraValueTextView get() = findViewById<View?>(R.id.actionCompletionViewAllTimeExtraValue) as? BetterTextView
  private val bottomNoDataTextView get() = findViewById<View?>(R.id.actionCompletionViewBottomNotEnoughData) as? BetterTextView
  private val weeklyScaleCompletionView get() = findViewById<View?>(R.id.actionCompletionViewWeeklyScale) as? ActionScaleWeeklyCompletionView
  private val weeklyProgressLayout get() = findViewById<View?>(R.id.actionCompletionViewWeeklyProgressWrapper) as? LinearLayout
  private val weeklyProgressValueTextView get() = findViewById<View?>(R.id.actionCompletionViewWeeklyValue) as? BetterTextView
  private val weeklyProgressCompletedIconListView get() = findViewById<View?>(R.id.actionCompletionViewWeeklyCompleted) as? IconListView
  private val weeklyProgressCompletedTextView get() = findViewById<View?>(R.id.actionCompletionViewWeeklyCompletedValue) as? BetterTextView
  private val weeklyProgressRemainingTextView get() = findViewById<View?>(R.id.actionCompletionViewWeeklyRemainingValue) as? BetterTextView
  private val weeklyProgressExtrasIconListView get() = findViewById<View?>(R.id.actionCompletionViewWeeklyExtras) as? IconListView
  private val weeklyProgressExtrasTextView get() = findViewById<View?>(R.id.actionCompletionViewWeeklyExtrasValue) as? BetterTextView
  private val weeklyProgressExtraLayout get() = findViewById<View?>(R.id.actionCompletionViewWeeklyExtrasWrapper) as? LinearLayout

  init {
    // Sets full width and wrap-content height before inflating. inflate attaches the layout's
    // children to this view, and the getters above can only find views after that.
    layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
    inflate(context, R.layout.action_completion_view, this)
  }

  /**
   * Applies the fields shared by all card types. The top title is assigned directly, while the
   * other five fields go through setTextOrHide.
   */
  private fun setCommonCompletion(card: SummaryCard) {
    topTitleTextView?.text = card.topTitle
    startDateLabelTextView?.setTextOrHide(card.startLabel)
    startDateValueTextView?.setTextOrHide(card.start)
    endDateLabelTextView?.setTextOrHide(card.endLabel)
    endDateValueTextView?.setTextOrHide(card.end)
    bottomTitleTextView?.setTextOrHide(card.bottomTitle)
  }

  /**
   * The value variant shows only a top value and a bottom value text. The chart and every legend,
   * count and weekly section are suppressed.
   */
  private fun setValueCompletion(valueSummary: ValueSummary) {

    // The chart becomes a 30 dp invisible placeholder rather than being removed.
    shrinkProgressChart()

    progressTextView?.also { view ->
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 38F)
      view.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 29))
      view.setTextOrHide(valueSummary.topValueText)
    }
    progressNoDataTextView?.hideView()
    ableLegendLayout?.hideView()
    scaleLegendView?.hideView()
    bottomNoDataTextView?.hideView()
    allTimeCompletedValueTextView?.hideView()
    allTimeExtraValueTextView?.hideView()
    weeklyProgressLayout?.hideView()
    weeklyScaleCompletionView?.hideView()
    weeklyProgressValueTextView?.setTextOrHide(valueSummary.bottomValueText)
  }

  private fun setAbleCompletion(completion: CompletionSummary) {

    // Chooses between three chart states. A non-negative percentage shows the full 115 dp ring. A
    // negative percentage with a not-enough-data label shrinks the chart to the placeholder.
    // Anything else hides the chart. For example, a percentage of -1 with a non-empty label gives
    // the placeholder, while a percentage of 0 still draws the ring with a zero value.
    if (completion.allTimeCompletionPct >= 0) {
      progressFitChart?.also { view ->
        view.layoutParams.width = dpToPxInt(115)
        view.layoutParams.height = dpToPxInt(115)
        view.setValue(completion.allTimeCompletionPct)
        view.showView()
      }
    } else if (completion.notEnoughDataLabel.isNotEmpty()) {
      shrinkProgressChart()
    } else {
      progressFitChart?.hideView()
    }

    progressTextView?.also { view ->
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
      view.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 1))
      view.setTextOrHide(completion.allTimeCompletionPctText)
    }
    progressNoDataTextView?.setTextOrHide(completion.notEnoughDataLabel)
    // The yes and no percentages are assigned directly and the legend is always shown for this
    // variant.
    ableLegendNoTextView?.text = completion.noPct
    ableLegendYesTextView?.text = completion.yesPct
    ableLegendLayout?.showView()
    scaleLegendView?.hideView()
    allTimeCompletedValueTextView?.setTextOrHide(completion.allTimeCompletedText)
    allTimeExtraValueTextView?.setTextOrHide(completion.allTimeExtrasText)
    weeklyProgressValueTextView?.hideView()
    weeklyScaleCompletionView?.hideView()

    // The weekly row depends only on weeklyCompletedText being non-null. Null counts default to 0,
    // so a completed count of 2 with a null goal calls setCounts(2, 0).
    if (completion.weeklyCompletedText != null) {
      bottomNoDataTextView?.hideView()
      val completedWeekCount = completion.weeklyCompletedCount ?: 0
      val scheduledCount = completion.weeklyGoalCount ?: 0
      val extrasCount = completion.weeklyExtrasCount ?: 0
      weeklyProgressCompletedIconListView?.setCounts(completedWeekCount, scheduledCount)
      weeklyProgressCompletedTextView?.setTextOrHide(completion.weeklyCompletedText)
      weeklyProgressRemainingTextView?.setTextOrHide(completion.weeklyRemainingText)
      weeklyProgressExtrasIconListView?.setCounts(extrasCount)
      weeklyProgressExtrasTextView?.text = completion.weeklyExtrasText
      // The extras wrapper is visible only for a positive count. A null extras count becomes 0 and
      // hides the wrapper.
      weeklyProgressExtraLayout?.setVisible(extrasCount > 0)
      weeklyProgressLayout?.showView()
    } else {
      // With no weekly data, the bottom area shows the not-enough-data label in place of the
      // weekly row.
      bottomNoDataTextView?.setTextOrHide(completion.notEnoughDataLabel)
      weeklyProgressLayout?.hideView()
    }
  }

  /**
   * Follows the same chart and weekly logic as setAbleCompletion but hides the yes/no legend.
   * Either branch of the weekly check below decides the final state of the bottom no-data label.
   */
  private fun setAchieveCompletion(achievement: AchievementSummary) {
    if (achievement.allTimeCompletionPct >= 0) {
      progressFitChart?.also { view ->
        view.layoutParams.width = dpToPxInt(115)
        view.layoutParams.height = dpToPxInt(115)
        view.setValue(achievement.allTimeCompletionPct)
        view.showView()
      }
    } else if (achievement.notEnoughDataLabel.isNotEmpty()) {
      shrinkProgressChart()
    } else {
      progressFitChart?.hideView()
    }

    ableLegendLayout?.hideView()
    scaleLegendView?.hideView()

    progressTextView?.also { view ->
      view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24F)
      view.setTextColor(context.getThemeColor(AppThemeAttrs.BaseAppTheme, 1))
      view.setTextOrHide(achievement.allTimeCompletionPctText)
    }
    progressNoDataTextView?.setTextOrHide(achievement.notEnoughDataLabel)
    bottomNoDataTextView?.setTextOrHide(achievement.notEnoughDataLabel)
    allTimeCompletedValueTextView?.setTextOrHide(achievement.allTimeCompletedText)
    allTimeExtraValueTextView?.setTextOrHide(achievement.allTimeExtrasText)
    weeklyProgressValueTextView?.hideView()
    weeklyScaleCompletionView?.hideView()

    if (achievement.weeklyCompletedText != null) {
      bottomNoDataTextView?.hideView()
      val completedWeekCount = achievement.weeklyCompletedCount ?: 0
      val scheduledCount = achievement.weeklyGoalCount ?: 0
      val extrasCount = achievement.weeklyExtrasCount ?: 0
      weeklyProgressCompletedIconListView?.setCounts(completedWeekCount, scheduledCount)
      weeklyProgressCompletedTextView?.setTextOrHide(achievement.weeklyCompletedText)
      weeklyProgressRemainingTextView?.setTextOrHide(achievement.weeklyRemainingText)
      weeklyProgressExtrasIconListView?.setCounts(extrasCount)
      weeklyProgressExtrasTextView?.text = achievement.weeklyExtrasText
      weeklyProgressExtraLayout?.setVisible(extrasCount > 0)
      weeklyProgressLayout?.showView()
    } else {
      bottomNoDataTextView?.setTextOrHide(achievement.notEnoughDataLabel)
      weeklyProgressLayout?.hideView()
    }
  }

  private fun setScaleCompletion(scale: ScaleSummary) {
    // The scale chart is always shown at full size. It has six segments in a fixed order, from
    // strongly disagree through strongly agree, followed by unanswered. The unanswered segment
    // takes its colour from the base theme and the other five from the app theme.
    progressFitChart?.also { view ->
      view.layoutParams.width = dpToPxInt(115)
      view.layoutParams.height = dpToPxInt(115)
      view.setValues(listOf(
          FitChartValue(scale.stronglyDisagreePct, getAppThemeColor(9)),
          FitChartValue(scale.disagreePct, getAppThemeColor(6)),
          FitChartValue(scale.neutralPct, getAppThemeColor(7)),
          FitChartValue(scale.agreePct, getAppThemeColor(5)),
          FitChartValue(scale.stronglyAgreePct, getAppThemeColor(8)),
          FitChartValue(scale.unansweredPct, getBaseAppThemeColor(31)))
      )
      view.showView()
    }

    progressTextView?.hideView()
    progressNoDataTextView?.hideView()
    ableLegendLayout?.hideView()

    // Each legend text lines up with the chart segment of the same answer.
    scaleLegendView?.also { view ->
      view.stronglyDisagree = scale.stronglyDisagreePctText
      view.disagree = scale.disagreePctText
      view.neutral = scale.neutralPctText
      view.agree = scale.agreePctText
      view.stronglyAgree = scale.stronglyAgreePctText
      view.unanswered = scale.unansweredPctText
      view.showView()
    }

    bottomNoDataTextView?.hideView()

    // Only stronglyAgreeCount decides whether the weekly scale breakdown appears. The other counts
    // fall back to 0 when null.
    if (scale.stronglyAgreeCount != null) {
      weeklyScaleCompletionView?.also { view ->
        view.stronglyDisagreeCount = scale.stronglyDisagreeCount ?: 0
        view.disagreeCount = scale.disagreeCount ?: 0
        view.neutralCount = scale.neutralCount ?: 0
        view.agreeCount = scale.agreeCount ?: 0
        view.stronglyAgreeCount = scale.stronglyAgreeCount ?: 0
        view.showView()
      }
    } else {
      weeklyScaleCompletionView?.hideView()
    }

    // Hides the rows that belong to the able, achievement and value variants so they do not carry
    // over from a previous card.
    allTimeCompletedValueTextView?.hideView()
    allTimeExtraValueTextView?.hideView()
    weeklyProgressLayout?.hideView()
    weeklyProgressValueTextView?.hideView()
  }

  // Resolve a color by its attribute index within the given theme styleable.
  private fun getAppThemeColor(index: Int) = context.getThemeColor(AppThemeAttrs.AppTheme, index)
  /**
   * Looks up a colour by index in the base theme's styleable, used where getAppThemeColor's
   * styleable does not apply.
   */
  private fun getBaseAppThemeColor(index: Int) = context.getThemeColor(AppThemeAttrs.BaseAppTheme, index)
  /**
   * Unlike hideView, makeInvisible keeps the chart in the layout at 30 dp, so constrained siblings
   * keep an anchor while nothing is drawn.
   */
  private fun shrinkProgressChart() {
    progressFitChart?.also { view ->
      view.layoutParams.width = dpToPxInt(30)
      view.layoutParams.height = dpToPxInt(30)
      view.makeInvisible()
    }
  }

  fun playConfetti() {
    confettiView?.also { view ->
      view.build()
          .addColors(listOf(
              getBaseAppThemeColor(15),
              getBaseAppThemeColor(16),
              getBaseAppThemeColor(17),
              getBaseAppThemeColor(18)
          ))
          .setDirection(0.0, 359.0)
          .setSpeed(1f, 5f)
          .setFadeOutEnabled(true)
          .addShapes(Shape.RECT)
          .addSizes(Size(12), Size(9), Size(6))
          .setPosition(-50f, view.measuredWidth + 50f, -50f, -50f)
          .streamFor(300, 750L)
    }
  }

  val completion: SummaryCard? get() = null

  /**
   * A null card changes nothing and leaves the previous content on screen. A non-null card always
   * gets the common fields first, then the setter for its concrete type.
   */
  fun setCompletion(card: SummaryCard?) {
    card?.also { setCommonCompletion(it) }
    when (card) {
      is CompletionSummary -> setAbleCompletion(card)
      is AchievementSummary -> setAchieveCompletion(card)
      is ScaleSummary -> setScaleCompletion(card)
      is ValueSummary -> setValueCompletion(card)
      null -> {}
    }
  }

  companion object {
  }
}
