/*
 * RecyclerView holder giving typed, nullable access to a tile row's child views, grouped by prefix
 * into chart, empty, feeling-entry, image-value and value-value sections. Each property runs
 * findViewById on itemView again at every read and casts with as?. A view the inflated layout
 * lacks, or one of another class, therefore reads as null instead of throwing. Callers must
 * null-check every access, and should read a property once into a local when using it repeatedly,
 * since each read repeats the tree search.
 */
package app.dorreza

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.centivo.participant.R

/**
 * Keeps no fields of its own; every property below is computed from itemView on demand.
 */
class TileViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Chart group starts here: add-data text, data-source button with label and wrapper, header,
     * details, label, timestamp, value and a nested list.
     */
    val chartAddData: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileChartAddData) as? BetterTextView

    /**
     * Typed as Button, so a layout that puts a different widget under this id makes this read null
     * rather than crash.
     */
    val chartDataSource: Button?
        get() = itemView.findViewById<View>(R.id.tileChartDataSource) as? Button

    val chartDataSourceLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileChartDataSourceLabel) as? BetterTextView

    /**
     * If tileChartDataSourceWrapper is, for example, a FrameLayout in the layout, the as?
     * LinearLayout cast fails and this returns null even though the view exists.
     */
    val chartDataSourceWrapper: LinearLayout?
        get() = itemView.findViewById<View>(R.id.tileChartDataSourceWrapper) as? LinearLayout

    val chartDetails: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileChartDetails) as? BetterTextView

    val chartHeader: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileChartHeader) as? BetterTextView

    val chartLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileChartLabel) as? BetterTextView

    /**
     * A nested RecyclerView shows nothing until the caller gives it an adapter and a layout
     * manager.
     */
    val chartChart: RecyclerView?
        get() = itemView.findViewById<View>(R.id.tileChartChart) as? RecyclerView

    val chartTimestamp: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileChartTimestamp) as? BetterTextView

    val chartValue: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileChartValue) as? BetterTextView

    /**
     * Empty-state group: header, text, details, add-data and enable-location texts plus a
     * ProgressBar, all null on layouts that lack them.
     */
    val emptyAddData: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileEmptyAddData) as? BetterTextView

    val emptyDetails: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileEmptyDetails) as? BetterTextView

    val emptyEnableLocation: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileEmptyEnableLocation) as? BetterTextView

    val emptyHeader: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileEmptyHeader) as? BetterTextView

    /**
     * The only non-text view in the empty group; returns null if this id holds a different widget
     * class.
     */
    val emptyProgress: ProgressBar?
        get() = itemView.findViewById<View>(R.id.tileEmptyProgress) as? ProgressBar

    val emptyText: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileEmptyText) as? BetterTextView

    /**
     * Feeling-entry group: five ImageButtons, each paired with its own label view, plus a header
     * and details, declared alphabetically by name.
     */
    val feelingEntryAwful: ImageButton?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryAwful) as? ImageButton

    val feelingEntryAwfulLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryAwfulLabel) as? BetterTextView

    val feelingEntryDetails: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryDetails) as? BetterTextView

    /**
     * Each button and its label are independent lookups, so wiring all five buttons with labels
     * costs ten tree searches per bind.
     */
    val feelingEntryGood: ImageButton?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryGood) as? ImageButton

    val feelingEntryGoodLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryGoodLabel) as? BetterTextView

    val feelingEntryGreat: ImageButton?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryGreat) as? ImageButton

    val feelingEntryGreatLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryGreatLabel) as? BetterTextView

    val feelingEntryHeader: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryHeader) as? BetterTextView

    val feelingEntryOkay: ImageButton?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryOkay) as? ImageButton

    val feelingEntryOkayLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryOkayLabel) as? BetterTextView

    val feelingEntryPoor: ImageButton?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryPoor) as? ImageButton

    val feelingEntryPoorLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileFeelingEntryPoorLabel) as? BetterTextView

    /**
     * Image-value group: add-data text, a data-source button, label and wrapper, plus header,
     * details, icon, label, value, unit, timestamp, divider and a top wrapper.
     */
    val imageValueAddData: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueAddData) as? BetterTextView

    val imageValueDataSource: Button?
        get() = itemView.findViewById<View>(R.id.tileImageValueDataSource) as? Button

    val imageValueDataSourceLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueDataSourceLabel) as? BetterTextView

    val imageValueDataSourceWrapper: LinearLayout?
        get() = itemView.findViewById<View>(R.id.tileImageValueDataSourceWrapper) as? LinearLayout

    val imageValueDetails: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueDetails) as? BetterTextView

    /**
     * Typed as plain View, so the generic findViewById infers View from the property type and
     * needs no cast; any widget under this id is returned.
     */
    val imageValueDivider: View?
        get() = itemView.findViewById(R.id.tileImageValueDivider)

    val imageValueEnableLocation: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueEnableLocation) as? BetterTextView

    val imageValueHeader: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueHeader) as? BetterTextView

    val imageValueIcon: ImageView?
        get() = itemView.findViewById<View>(R.id.tileImageValueIcon) as? ImageView

    val imageValueLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueLabel) as? BetterTextView

    val imageValueTimestamp: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueTimestamp) as? BetterTextView

    /**
     * The as? ConstraintLayout cast gives null when a different parent layout type holds this id.
     */
    val imageValueTopWrapper: ConstraintLayout?
        get() = itemView.findViewById<View>(R.id.tileImageValueTopWrapper) as? ConstraintLayout

    val imageValueUnit: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueUnit) as? BetterTextView

    val imageValueValue: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileImageValueValue) as? BetterTextView

    /**
     * Value-value group: data-source button and wrapper, header, details, icon, label, timestamp
     * and two value/unit pairs named One and Two.
     */
    val valueValueAddData: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueAddData) as? BetterTextView

    val valueValueDataSource: Button?
        get() = itemView.findViewById<View>(R.id.tileValueValueDataSource) as? Button

    val valueValueDataSourceWrapper: LinearLayout?
        get() = itemView.findViewById<View>(R.id.tileValueValueDataSourceWrapper) as? LinearLayout

    val valueValueDetails: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueDetails) as? BetterTextView

    val valueValueHeader: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueHeader) as? BetterTextView

    val valueValueIcon: ImageView?
        get() = itemView.findViewById<View>(R.id.tileValueValueIcon) as? ImageView

    val valueValueLabel: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueLabel) as? BetterTextView

    /**
     * Each of the four value and unit views resolves on its own, so one can be null while its
     * partner is not.
     */
    val valueValueOne: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueOne) as? BetterTextView

    val valueValueOneUnit: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueOneUnit) as? BetterTextView

    val valueValueTimestamp: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueTimestamp) as? BetterTextView

    val valueValueTwo: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueTwo) as? BetterTextView

    /**
     * Like every other lookup here, this returns null rather than throwing when the layout lacks
     * tileValueValueTwoUnit.
     */
    val valueValueTwoUnit: BetterTextView?
        get() = itemView.findViewById<View>(R.id.tileValueValueTwoUnit) as? BetterTextView
}
