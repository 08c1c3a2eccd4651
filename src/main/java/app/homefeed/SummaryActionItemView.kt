/*
 * Renders one home feed summary row. The secondary constructor inflates a shared layout, fills the
 * description and bottom border, wires clicks, and then hands the item to a setter for its
 * SummaryItem subtype. Each setter stores the item, hides the child views that belong to other
 * subtypes and fills only its own. Child views are looked up by id on every access, and a missing
 * or mistyped view yields null, so writes to it are skipped instead of throwing. The click handler
 * reads the stored item only when tapped, which is why it can be wired before the setter stores
 * the item.
 */
package app.homefeed

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.getThemeResourceId
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.setTextOrHide
import com.melmenex.myhealth.util.setVisible
import com.melmenex.myhealth.util.showView
import com.centivo.participant.R

import app.main.AppThemeAttrs.AppTheme

/**
 * Only the three-argument constructor binds data and clicks. Built from a context alone, the row
 * shows the inflated layout with no text set and no click handling.
 */
class SummaryActionItemView(context: Context) : ConstraintLayout(context) {
  // Maintain properties
  private var item: SummaryItem? = null

  // Private computed internals
  private fun getAbleLabelTextView(): BetterTextView? = try {
    // findViewById is cast to the declared return type here. If the id belongs to a different view
    // class, the ClassCastException is caught and null is returned, the same pattern every getter
    // below follows.
    findViewById(R.id.homeFeedItemSummaryActionItemAbleLabel)
  } catch (e: ClassCastException) {
    null
  }

  private fun getAbleValueTextView(): BetterTextView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemAbleValue)
  } catch (e: ClassCastException) {
    null
  }

  private fun getBottomBorderView(): View? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemBottomBorder)
  } catch (e: ClassCastException) {
    null
  }

  private fun getDescriptionTextView(): BetterTextView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemDescription)
  } catch (e: ClassCastException) {
    null
  }

  private fun getScaleIconBackgroundImageView(): ImageView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemScaleIconBackground)
  } catch (e: ClassCastException) {
    null
  }

  private fun getScaleIconImageView(): ImageView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemScaleIcon)
  } catch (e: ClassCastException) {
    null
  }

  private fun getScaleLabelTextView(): BetterTextView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemScaleLabel)
  } catch (e: ClassCastException) {
    null
  }

  private fun getValueAverageLabelTextView(): BetterTextView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemValueAvgLabel)
  } catch (e: ClassCastException) {
    null
  }

  private fun getValueAverageTextView(): BetterTextView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemValueAvg)
  } catch (e: ClassCastException) {
    null
  }

  private fun getValueTotalLabelTextView(): BetterTextView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemValueTotalLabel)
  } catch (e: ClassCastException) {
    null
  }

  private fun getValueTotalTextView(): BetterTextView? = try {
    findViewById(R.id.homeFeedItemSummaryActionItemValueTotal)
  } catch (e: ClassCastException) {
    null
  }

  // ------------------------------------
  // Private setup functions
  // ------------------------------------
  private fun setAbleItem(item: SummaryItem.Able) {
    // Maintain properties
    this.item = item

    // Hide unused views
    listOf(
      getScaleIconBackgroundImageView(),
      getScaleIconImageView(),
      getScaleLabelTextView(),
      getValueAverageLabelTextView(),
      getValueAverageTextView(),
      getValueTotalLabelTextView(),
      getValueTotalTextView()
    ).filterNotNull().forEach { view ->
      view.hideView()
    }

    // Set view text
    getAbleLabelTextView()?.setTextOrHide(item.label)
    getAbleValueTextView()?.setTextOrHide(item.value)
  }

  /**
   * Runs the same steps as setAbleItem and reuses the Able label and value views, so Able and
   * Achieve rows render identically.
   */
  private fun setAchieveItem(item: SummaryItem.Achieve) {
    // Maintain properties
    this.item = item

    // Hide unused views
    listOf(
      getScaleIconBackgroundImageView(),
      getScaleIconImageView(),
      getScaleLabelTextView(),
      getValueAverageLabelTextView(),
      getValueAverageTextView(),
      getValueTotalLabelTextView(),
      getValueTotalTextView()
    ).filterNotNull().forEach { view ->
      view.hideView()
    }

    // Set view text
    getAbleLabelTextView()?.setTextOrHide(item.label)
    getAbleValueTextView()?.setTextOrHide(item.value)
  }

  /**
   * This private overload takes an id callback. The wrapped listener reads item at click time, so
   * it passes the id of the last bound item, and a click before any item is bound does nothing.
   */
  private fun setOnClickListener(listener: ((id: String) -> Unit)) {
    // super sends the call to View's OnClickListener setter rather than back into this overload.
    super.setOnClickListener { view ->
      item?.id?.let { id ->
        listener(id)
      }
    }
  }

  /**
   * Unlike the other setters, this one does not hide the two icon views first. Each is shown only
   * when its theme attribute id is not -1; with -1 it keeps its inflated visibility.
   */
  private fun setScaleItem(item: SummaryItem.Scale) {
    // Maintain properties
    this.item = item

    // Hide unused views
    listOf(
      getAbleLabelTextView(),
      getAbleValueTextView(),
      getValueAverageLabelTextView(),
      getValueAverageTextView(),
      getValueTotalLabelTextView(),
      getValueTotalTextView()
    ).filterNotNull().forEach { view ->
      view.hideView()
    }
    // Render scale icon
    getScaleIconBackgroundImageView()?.let { imageView ->
      if (item.iconBackgroundColorThemeResId != -1) {
        // The background image keeps its drawable and only its tint changes, to the color that
        // this attribute resolves to in AppTheme.
        imageView.imageTintList = ColorStateList.valueOf(context.getThemeColor(AppTheme, item.iconBackgroundColorThemeResId))
        imageView.showView()
      }
    }
    getScaleIconImageView()?.let { imageView ->
      if (item.iconThemeResId != -1) {
        // The icon attribute is resolved to a drawable resource id through AppTheme before it is
        // set on the view.
        imageView.setImageResource(context.getThemeResourceId(AppTheme, item.iconThemeResId))
        imageView.showView()
      }
    }

    // Set view text
    getScaleLabelTextView()?.setTextOrHide(item.label)
  }

  /**
   * Only this setter writes the average and total views; the Able and Achieve setters and
   * setScaleItem hide all four.
   */
  private fun setValueItem(item: SummaryItem.Value) {
    // Maintain properties
    this.item = item

    // Hide unused views
    listOf(
      getAbleLabelTextView(),
      getAbleValueTextView(),
      getScaleIconBackgroundImageView(),
      getScaleIconImageView(),
      getScaleLabelTextView()
    ).filterNotNull().forEach { view ->
      view.hideView()
    }

    // Set view text
    getValueAverageLabelTextView()?.setTextOrHide(item.averageLabel)
    getValueAverageTextView()?.setTextOrHide(item.averageValue)
    getValueTotalLabelTextView()?.setTextOrHide(item.totalLabel)
    getValueTotalTextView()?.setTextOrHide(item.totalValue)
  }

  // Maintain initialization
  init {
    // Inflate layout
    View.inflate(context, R.layout.home_feed_item_summary_action_item, this)

    // Set horizontal padding
    dpToPxInt(5).apply {
      // Inside apply, this is the converted pixel value, so start and end padding both get it
      // while top and bottom stay 0. Relative padding swaps sides in right-to-left layouts.
      setPaddingRelative(this, 0, this, 0)
    }
  }

  // Binds the given item and click listener
  constructor(context: Context, item: SummaryItem, listener: ((id: String) -> Unit)): this(context) {
    // Set description
    getDescriptionTextView()?.text = item.description

    // Set bottom border visibility
    getBottomBorderView()?.let { view ->
      view.setVisible(item.showBottomBorder)
    }

    // Set clickable state
    setOnClickListener(listener)

    // Switch and set custom internals based on the data of the item
    when (item) {
      is SummaryItem.Able -> {
        // A new SummaryItem subtype needs its own branch here, and its views must also be added to
        // the hide lists of the existing setters.
        setAbleItem(item)
      }

      is SummaryItem.Achieve -> {
        setAchieveItem(item)
      }

      is SummaryItem.Scale -> {
        setScaleItem(item)
      }

      is SummaryItem.Value -> {
        setValueItem(item)
      }
    }
  }
}
