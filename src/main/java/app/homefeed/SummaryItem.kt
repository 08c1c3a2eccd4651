package app.homefeed

/**
 * Data for a single row rendered by [SummaryActionItemView].
 */
sealed class SummaryItem {
  /**
   * Shown for every subclass in the shared description view, before the subclass-specific views
   * are set.
   */
  abstract val description: String
  /**
   * Passed to the click listener when the row is tapped.
   */
  abstract val id: String
  /**
   * Read once when the view is constructed, so changing it later does not update a row already
   * built.
   */
  abstract var showBottomBorder: Boolean

  /**
   * Stylized label and value text.
   * This class is rendered by [SummaryActionItemView.setAbleItem].
   */
  data class Able(
    override val description: String,
    override val id: String,
    val label: String,
    override var showBottomBorder: Boolean = true,
    val value: String
  ) : SummaryItem()

  /**
   * Stylized label and value text.
   * This class is rendered by [SummaryActionItemView.setAchieveItem].
   */
  data class Achieve(
    override val description: String,
    override val id: String,
    val label: String,
    override var showBottomBorder: Boolean = true,
    val value: String
  ) : SummaryItem()

  /**
   * Stylized text and icons.
   * This class is rendered by [SummaryActionItemView.setScaleItem].
   */
  data class Scale(
    override val description: String,
    val iconThemeResId: Int,
    val iconBackgroundColorThemeResId: Int,
    override val id: String,
    val label: String,
    override var showBottomBorder: Boolean = true
  ) : SummaryItem()

  /**
   * Averages and totals.
   * This class is rendered by [SummaryActionItemView.setValueItem].
   */
  data class Value(
    val averageLabel: String,
    val averageValue: String,
    override val description: String,
    override val id: String,
    override var showBottomBorder: Boolean = true,
    val totalLabel: String,
    val totalValue: String
  ) : SummaryItem()
}
