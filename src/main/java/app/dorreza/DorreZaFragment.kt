/*
 * Shows the DorreZa health feed as two RecyclerView lists, one of favourite tiles and one of other
 * tiles, each fed by its own TileAdapter, and acts as the DorreZaView that the injected
 * DorreZaPresenter drives. The presenter is attached in onResume and detached in onPause. While
 * attached it pushes tile lists, spinner state, banners, toggle labels and the source dialog back
 * through the view methods. TileAdapter picks a layout for each tile from its data, binds text,
 * colours and data-source labels, and sends taps on details, add-data, source and feeling buttons
 * to the presenter or to other screens. While the screen is resumed, a local broadcast tells the
 * presenter that a Bluetooth reading arrived.
 */
package app.dorreza

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.melmenex.myhealth.models.dorreza.Tile
import com.melmenex.myhealth.models.dorreza.TileData
import com.melmenex.myhealth.models.homedata.Value
import com.melmenex.myhealth.models.timeseries.FeelingType
import com.melmenex.myhealth.ui.base.BaseActivity2
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.dorreza.details.ChartDetailsActivity
import com.melmenex.myhealth.ui.widgets.ButtonView
import com.melmenex.myhealth.ui.widgets.HeaderView
import com.melmenex.myhealth.ui.widgets.recyclerview.VerticalSpaceDecoration
import com.melmenex.myhealth.util.disableView
import com.melmenex.myhealth.util.enableView
import com.melmenex.myhealth.util.expandTouchTarget
import com.melmenex.myhealth.util.showView
import com.melmenex.myhealth.util.hideView
import com.melmenex.myhealth.util.makeInvisible
import com.melmenex.myhealth.util.replaceFragment
import com.melmenex.myhealth.util.setBackgroundColorHex
import com.melmenex.myhealth.util.setColorFilterHex
import com.melmenex.myhealth.util.setTextWithColor
import com.centivo.participant.R
import app.common.data.SelectDialog
import app.common.data.SelectOption
import app.dorreza.addhealthrecord.AddHealthRecordDialog
import dorreza.manage.ManageDorreZaFragment
import javax.inject.Inject
import navigation.Navigator
import permissions.PermissionStatus

/**
 * Every view helper below runs view?.findViewById on each call. Once the view is gone they all
 * return null, so the presenter's callbacks quietly do nothing on the UI.
 */
class DorreZaFragment : ImagePickerFragment(), DorreZaView {

    /**
     * Set only by the injection in onCreate. Any read before that, such as presenter.attach in
     * onResume, throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: DorreZaPresenter

    /**
     * Both adapters are fragment fields, so they outlive the view. onViewCreated reattaches them
     * to the new RecyclerViews, and tiles set earlier show again after a view rebuild.
     */
    private var favoritesAdapter: TileAdapter = TileAdapter()
    private var othersAdapter: TileAdapter = TileAdapter()

    /**
     * The presenter calls this when the other-tiles section should collapse. showOtherTiles shows
     * the list and its label again together.
     */
    override fun hideOtherTiles() {
        // Only the non-favourite section is hidden. Favourites stay as they are.
        getOthersList()?.hideView()
        getOthersLabel()?.hideView()
    }

    override fun showSpinner() {
        showLoading()
    }

    override fun hideSpinner() {
        hideLoading()
    }

    override fun showBanner(contents: String) {
        showSnackbar(contents)
    }

    override fun enableShowAllToggle() {
        getToggleOthersButton()?.let {
            it.enableView()
            // After this the toggle offers to show everything. enableShowOnlyFavoritesToggle sets
            // the opposite label.
            it.text = localize(R.string.showAll)
        }
    }

    /**
     * Injection depends on the host being a BaseActivity2. With any other host the presenter is
     * never set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (hostActivity as? BaseActivity2)?.let { activity ->
            activity.di.injectDorreZaFragment(this)
        }
    }

    /**
     * DorreZaView requires this method, but the first name is not shown anywhere on this screen.
     */
    override fun showUserFirstName(userFirstName: String) {}
    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.health_feed_fragment, container, false)

    /**
     * This is the counterpart of enableShowAllToggle. The label now offers to go back to
     * favourites only, and re-enabling ends the wait that the toggle's click listener started.
     */
    override fun enableShowOnlyFavoritesToggle() {
        getToggleOthersButton()?.let {
            it.enableView()
            it.text = localize(R.string.showOnlyFavorites)
        }
    }

    /**
     * Only listeners and adapters are set up here. Tile data arrives later from the presenter,
     * after attach in onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hostActivity?.let { activity ->
            headerView?.bind(activity, localize(R.string.dorreZa))
        }

        // Each view creation makes a new RecyclerView, so this decoration is added once per list
        // instance and does not stack.
        getFavoritesList()?.apply {
            addItemDecoration(VerticalSpaceDecoration(16))
            adapter = favoritesAdapter
        }

        getOthersList()?.apply {
            addItemDecoration(VerticalSpaceDecoration(16))
            adapter = othersAdapter
        }

        // Manage swaps this fragment out for ManageDorreZaFragment through the host activity.
        // Nothing happens if the host is gone.
        getManageButton()?.setOnClickListener {
            hostActivity?.let { activity ->
                activity.replaceFragment(ManageDorreZaFragment())
            }
        }

        getToggleOthersButton()?.let { button ->
            button.setOnClickListener {
                // The toggle stays disabled until the presenter answers through enableShowAllToggle
                // or enableShowOnlyFavoritesToggle, both of which re-enable it and set its label.
                // This prevents repeated toggles while one is pending.
                getToggleOthersButton()?.disableView()

                presenter.toggleShowAll()
            }
        }
        // Favourites label and Manage button stay hidden until the first showFavoriteTiles call
        // brings them in.
        hideFavorites()
    }

    /**
     * This is looked up on each access. It is null before the view exists, after it is destroyed,
     * or if the id does not resolve to a HeaderView.
     */
    override val headerView: HeaderView? get() {
        return view?.findViewById<View>(R.id.dorreZaFragmentHeader) as? HeaderView
    }

    override fun onResume() {
        super.onResume()

        // tell the presenter that we are now attached
        presenter.attach(this)

        // This registration pairs with the unregister in onPause. Broadcasts with action
        // BluetoothRecord reach the presenter only while the screen is resumed and the presenter
        // is attached.
        hostActivity?.let { activity ->
            LocalBroadcastManager.getInstance(activity).registerReceiver(
                bluetoothReceiver,
                IntentFilter("BluetoothRecord")
            )
        }
    }

    override fun onPause() {
        super.onPause()

        // tell the presenter that we are detached
        presenter.detach()

        hostActivity?.let { activity ->
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(
                bluetoothReceiver
            )
        }
    }

    /**
     * Hides the loading indicator when the view is destroyed, so a showSpinner still waiting for
     * its hideSpinner ends here.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        hideSpinner()
    }

    /**
     * The property initializer runs when the fragment is constructed, so the receiver exists
     * before onResume registers it. The intent's contents are ignored, and any matching broadcast
     * simply calls onBluetoothReadingReceived.
     */
    private val bluetoothReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            presenter.onBluetoothReadingReceived()
        }
    }

    /**
     * The base class handles the request first. Only a request aimed at DorreZa is then cleared
     * from the host, and requests for other targets stay active.
     */
    override fun onNavigatorRequest(request: Navigator.NavigationRequest) {
        super.onNavigatorRequest(request)

        when (request.target) {
            Navigator.NavigationTarget.DorreZa -> {
                hostActivity?.clearActiveNavigatorRequest()
            }
            else -> {}
        }
    }

    /**
     * The first call reveals the favourites label and the Manage button that onViewCreated hid.
     */
    override fun showFavoriteTiles(tiles: MutableList<Tile>) {
        showFavorites()
        favoritesAdapter.tiles = tiles
        // The permission is read on every call, and a missing permissions object counts as not
        // granted. Setting tiles first only schedules a redraw; binding runs on the following
        // layout pass, so the binders see this flag.
        favoritesAdapter.locationGranted = permissions?.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ?: false
    }

    /**
     * This undoes hideOtherTiles and then loads the list the same way showFavoriteTiles does.
     */
    override fun showOtherTiles(tiles: MutableList<Tile>) {
        getOthersList()?.showView()
        getOthersLabel()?.showView()
        othersAdapter.tiles = tiles
        othersAdapter.locationGranted = permissions?.isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ?: false
    }

    /**
     * The title fills the type placeholder with chartName. The dialog preselects selectedValue,
     * and the user's choice goes straight back to the presenter.
     */
    override fun showDataSourceDialog(chartName: String, options: List<SelectOption<String>>, selectedValue: String) {
        (hostActivity as? BaseActivity2)?.let { activity ->
            SelectDialog<String>(activity, activity.di.getLocalizer()).showWithSelected(
                localize(R.string.dataSourceDialogTitle, mapOf("type" to chartName)),
                options,
                selectedValue) {
                    // A null selection reaches the presenter as an empty string, never as null.
                    presenter.onSourceSelected(it?.value ?: "")
            }
        }
    }

    /**
     * Each lookup casts safely. It returns null when the view is gone or when the id belongs to a
     * view of another type.
     */
    private fun getFavoritesLabel() = view?.findViewById<View>(R.id.favoritesLabel) as? TextView

    private fun getFavoritesList() = view?.findViewById<View>(R.id.favorites) as? RecyclerView

    private fun getManageButton() = view?.findViewById<View>(R.id.dorreZaFragmentManage) as? ButtonView

    private fun getOthersLabel() = view?.findViewById<View>(R.id.othersLabel) as? TextView

    private fun getOthersList() = view?.findViewById<View>(R.id.others) as? RecyclerView

    private fun getToggleOthersButton() = view?.findViewById<View>(R.id.toggleOthers) as? ButtonView

    /**
     * The favourites label and the Manage button are always hidden or shown together.
     */
    private fun hideFavorites() {
        getFavoritesLabel()?.hideView()
        getManageButton()?.hideView()
    }

    private fun showFavorites() {
        getFavoritesLabel()?.showView()
        getManageButton()?.showView()
    }

    /**
     * TileAdapter is an inner class so its binders can use the fragment's presenter, localize,
     * permissions and hostActivity. It renders the same tile shapes for both lists.
     */
    inner class TileAdapter : RecyclerView.Adapter<TileViewHolder>() {
        /**
         * Any new list redraws every row through notifyDataSetChanged. There is no diffing, so
         * scroll-level animations are lost.
         */
        var tiles: List<Tile> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

        /**
         * Changing this flag alone does not redraw anything. Rows pick up the new value only the
         * next time they are bound.
         */
        var locationGranted: Boolean = false

        override fun getItemCount() = tiles.size

        /**
         * A tile with null data is not bound at all, so a recycled holder keeps whatever it showed
         * last.
         */
        override fun onBindViewHolder(holder: TileViewHolder, position: Int) {
            tiles.getOrNull(position)?.data?.let { tileData ->
                when (getItemViewType(position)) {
                    VIEW_TYPE_CHART -> bindChartTile(holder, tileData)
                    VIEW_TYPE_EMPTY -> bindEmptyTile(holder, tileData)
                    VIEW_TYPE_IMAGE_VALUE -> bindValueTile(holder, tileData)
                    VIEW_TYPE_VALUE_VALUE -> bindSleepOrFlowerTile(holder, tileData)
                    VIEW_TYPE_FEELING_ENTRY -> bindFeelingTile(holder, tileData)
                }
            }
        }

        /**
         * Any view type not listed here, including VIEW_TYPE_EMPTY, falls through to the
         * empty-tile layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                VIEW_TYPE_CHART -> TileViewHolder(inflater.inflate(R.layout.tile_chart, parent, false))
                VIEW_TYPE_IMAGE_VALUE -> TileViewHolder(inflater.inflate(R.layout.tile_image_value, parent, false))
                VIEW_TYPE_VALUE_VALUE -> TileViewHolder(inflater.inflate(R.layout.tile_value_value, parent, false))
                VIEW_TYPE_FEELING_ENTRY -> TileViewHolder(inflater.inflate(R.layout.tile_feeling_entry, parent, false))
                else -> TileViewHolder(inflater.inflate(R.layout.tile_empty, parent, false))
            }
        }

        /**
         * This binds the bar-chart layout used for AerobicSteps, Steps and ActiveEnergyBurned
         * tiles that have data.
         */
        private fun bindChartTile(holder: TileViewHolder, data: TileData) {
            holder.chartDataSourceLabel?.text = localize(R.string.dataSource)
            holder.chartHeader.setTextWithColor(data.title, data.titleColor)
            holder.chartValue.setTextWithColor(data.value, data.valueColor)
            // When values is null the chart's adapter is left as it was. A recycled holder can
            // still carry bars from an earlier tile.
            data.values?.let {
                holder.chartChart?.adapter = ValueBarAdapter(it)
            }
            holder.chartLabel.setTextWithColor(data.label, data.labelColor)
            holder.chartTimestamp.setTextWithColor(data.timestamp, data.timestampColor)
            // The source row is shown only when the chart has more than two source options. With
            // three options it is visible; with two or none it is gone.
            val chart = presenter.getChart(data.chartType)
            val sourceCount = chart?.sourceOptions?.size ?: 0
            holder.chartDataSourceWrapper?.setVisibility(if (sourceCount > 2) View.VISIBLE else View.GONE)
            holder.chartDataSource?.let { view ->
                view.expandTouchTarget(top = 17, bottom = 17)
                // The label is the owner-preferred source. If there is none, it falls back to the
                // option whose value is an empty string, and if neither exists the label becomes
                // null.
                view.text = (chart?.sourceOptions?.find { it.ownerPreferredSource == true } ?: chart?.sourceOptions?.find { it.value == "" })?.label
                view.setOnClickListener {
                    presenter.showSourceOptions(chartType = data.chartType)
                }
            }

            holder.chartDetails?.apply {
                text = localize(R.string.details)
                setOnClickListener {
                    openChartDetails(chartType = data.chartType)
                }
            }
            holder.chartAddData?.apply {
                text = localize(R.string.addData)
                setOnClickListener {
                    showChartSourceDialog(chartType = data.chartType)
                }
            }
            // Read-only tiles hide Add data. Other tiles show it again, which resets a recycled
            // holder.
            holder.chartAddData?.visibility = if (data.readOnly) View.GONE else View.VISIBLE
        }


        /**
         * Each of the five faces calls presenter.recordFeeling directly on tap, and this code asks
         * for no confirmation.
         */
        private fun bindFeelingTile(holder: TileViewHolder, data: TileData) {
            holder.feelingEntryHeader.setTextWithColor(data.title, data.titleColor)
            holder.feelingEntryGreatLabel?.text = localize(R.string.feelingGreat)
            holder.feelingEntryGreat?.setOnClickListener {
                presenter.recordFeeling(feelingType = FeelingType.Great)
            }
            holder.feelingEntryGoodLabel?.text = localize(R.string.feelingGood)
            holder.feelingEntryGood?.setOnClickListener {
                presenter.recordFeeling(feelingType = FeelingType.Good)
            }
            holder.feelingEntryOkayLabel?.text = localize(R.string.feelingOkay)
            holder.feelingEntryOkay?.setOnClickListener {
                presenter.recordFeeling(feelingType = FeelingType.Okay)
            }
            holder.feelingEntryPoorLabel?.text = localize(R.string.feelingPoor)
            holder.feelingEntryPoor?.setOnClickListener {
                presenter.recordFeeling(feelingType = FeelingType.Poor)
            }
            holder.feelingEntryAwfulLabel?.text = localize(R.string.feelingAwful)
            holder.feelingEntryAwful?.setOnClickListener {
                presenter.recordFeeling(feelingType = FeelingType.Awful)
            }

            holder.feelingEntryDetails?.apply {
                text = localize(R.string.details)
                setOnClickListener {
                    openChartDetails(chartType = data.chartType)
                }
            }
        }

        /**
         * This binds the icon-and-value layout, which getItemViewType uses for every chart type
         * not handled by the other layouts.
         */
        private fun bindValueTile(holder: TileViewHolder, data: TileData) {
            holder.imageValueDataSourceLabel?.text = localize(R.string.dataSource)
            // Any icon name outside this list, or a null icon, maps to null.
            val iconBytes: Int? = when (data.icon) {
                "arrow_down" -> R.drawable.ic_arrow_down
                "arrow_up" -> R.drawable.ic_arrow_up
                "cloud" -> R.drawable.ic_cloud
                "cough" -> R.drawable.ic_flu
                "error" -> R.drawable.ic_warning_white
                "grass" -> R.drawable.ic_grass
                "pulse" -> R.drawable.ic_heart
                "ragweed" -> R.drawable.ic_ragweed
                "tree" -> R.drawable.ic_tree
                "feeling_great" -> R.drawable.ic_great
                "feeling_good" -> R.drawable.ic_good
                "feeling_okay" -> R.drawable.ic_okay
                "feeling_poor" -> R.drawable.ic_poor
                "feeling_awful" -> R.drawable.ic_awful
                "water_glass" -> R.drawable.ic_water_intake
                "thermometer" -> R.drawable.ic_thermometer
                "warning" -> R.drawable.ic_caution_orange
                "pill_taken" -> R.drawable.ic_ico_medtaken
                "star" -> R.drawable.ic_star
                else -> null
            }
            // The drawable is cleared explicitly so a recycled holder does not keep the icon of
            // the tile it showed before.
            if (iconBytes == null) {
                holder.imageValueIcon?.setImageDrawable(null)
            } else {
                holder.imageValueIcon?.setImageResource(iconBytes)
            }
            holder.imageValueHeader.setTextWithColor(data.title, data.titleColor)
            holder.imageValueValue?.let { valueView ->
                if (data.chartType == "BloodPressure")  {
                    valueView.text = "${data.value}/${data.value2}"
                    // If either part is blank, the plain joined text set just above stays
                    // uncoloured and the span building is skipped.
                    if (data.value.isNullOrBlank() || data.value2.isNullOrBlank()) {
                        return@let
                    }
                    val spannableStringDiastolic = SpannableString(data.value)
                    spannableStringDiastolic.setSpan(ForegroundColorSpan(Color.parseColor(data.valueColor)), 0, data.value.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                    val spannableStringSystolic = SpannableString(data.value2)
                    spannableStringSystolic.setSpan(ForegroundColorSpan(Color.parseColor(data.value2Color)), 0, data.value2.length, SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The slash is drawn in black unless a fractionBarColor is given.
                    val fractionBarColor = if (data.fractionBarColor == null) {
                        Color.BLACK
                    } else {
                        Color.parseColor(data.fractionBarColor)
                    }

                    val spannableStringSlash = SpannableString("/")
                    spannableStringSlash.setSpan(ForegroundColorSpan(fractionBarColor), 0, 1, SPAN_EXCLUSIVE_EXCLUSIVE)
                    val spannableStringBuilder = SpannableStringBuilder()
                    spannableStringBuilder.append(spannableStringDiastolic)
                    spannableStringBuilder.append(spannableStringSlash)
                    spannableStringBuilder.append(spannableStringSystolic)
                    valueView.text = spannableStringBuilder
                } else if (data.chartType == "FluActivity" || data.chartType == "PollenGrassIndex" || data.chartType == "PollenTreeIndex" || data.chartType == "PollenRagweedIndex") {
                    valueView.setTextWithColor("", "#000000")
                } else {
                    valueView.setTextWithColor(data.value, data.valueColor)
                }
            }
            // With a null backgroundColor the wrapper's background is not touched, so a recycled
            // holder keeps its previous colour.
            data.backgroundColor?.let { color ->
                holder.imageValueTopWrapper?.setBackgroundColorHex(color)
            }

            // Pulse and FeelingRating icons keep their own drawable colours. Every other icon is
            // tinted with iconColor.
            if (data.chartType == "Pulse" || data.chartType == "FeelingRating") {
                holder.imageValueIcon?.clearColorFilter()
            } else {
                holder.imageValueIcon?.setColorFilterHex(data.iconColor)
            }

            holder.imageValueLabel.setTextWithColor(data.label, data.labelColor)
            holder.imageValueTimestamp.setTextWithColor(data.timestamp, data.timestampColor)
            holder.imageValueUnit.setTextWithColor(data.unit, data.unitColor)

            val chart = presenter.getChart(data.chartType)
            val sourceCount = chart?.sourceOptions?.size ?: 0
            holder.imageValueDataSourceWrapper?.setVisibility(if (sourceCount > 2) View.VISIBLE else View.GONE)
            holder.imageValueDataSource?.let { view ->
                view.expandTouchTarget(top = 17, bottom = 17)
                view.text = (chart?.sourceOptions?.find { it.ownerPreferredSource == true } ?: chart?.sourceOptions?.find { it.value == "" })?.label
                view.setOnClickListener {
                    presenter.showSourceOptions(chartType = data.chartType)
                }
            }

            holder.imageValueDetails?.apply {
                text = localize(R.string.details)
                setOnClickListener {
                    openChartDetails(chartType = data.chartType)
                }
            }

            holder.imageValueAddData?.apply {
                text = localize(R.string.addData)
                setOnClickListener {
                    showChartSourceDialog(chartType = data.chartType)
                }
            }
            // This is an exact string match. "#ffffff" shows the divider, but "#FFFFFF" or a null
            // background hides it.
            holder.imageValueDivider?.visibility = if (data.backgroundColor == "#ffffff") View.VISIBLE else View.GONE
            // Medication tiles never show Add data, even when they are not read-only.
            if (data.readOnly || data.chartType == "Medication") {
                holder.imageValueAddData?.hideView()
            } else {
                holder.imageValueAddData?.showView()
            }

            // The enable-location prompt appears only for location-based tiles while the
            // permission was not granted at the last bind. Otherwise it is hidden.
            holder.imageValueEnableLocation?.apply {
                if (data.locationBased == true) {
                    if (!locationGranted) {
                        showView()
                        setOnClickListener {
                            val message = localize(
                                R.string.permissionAndroidLocationRationale,
                                mapOf("appName" to localize(R.string.app_name))
                            )

                            // locationGranted was false when this view was last redrawn, but that can change
                            permissions?.let {
                                // DENIED_ALWAYS gets the rationale dialog. Every other status gets
                                // the enable dialog, both with the same app-name message.
                                when (it.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    PermissionStatus.DENIED_ALWAYS -> {
                                        it.showRationaleDialog(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            message
                                        )
                                    }
                                    else -> {
                                        it.showEnableDialog(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            message
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        hideView()
                    }
                } else {
                    hideView()
                }
            }
        }

        /**
         * This binds the two-value layout used for SleepAnalysis, Height and Mindfulness. The
         * sleep icon has priority, then the flower icon, otherwise the icon is hidden.
         */
        private fun bindSleepOrFlowerTile(holder: TileViewHolder, data: TileData) {
            if (data.chartType == "SleepAnalysis") {
                holder.valueValueIcon?.setImageResource(R.drawable.ic_sleep)
                holder.valueValueIcon?.showView()
            } else if (data.icon == "flower") {
                holder.valueValueIcon?.setImageResource(R.drawable.ic_flower)
                holder.valueValueIcon?.showView()
            } else {
                holder.valueValueIcon?.hideView()
            }
            holder.valueValueOne.setTextWithColor(data.value, data.valueColor)
            holder.valueValueOneUnit.setTextWithColor(data.unit, data.unitColor)
            holder.valueValueTwo.setTextWithColor(data.value2, data.value2Color)
            holder.valueValueTwoUnit.setTextWithColor(data.unit2, data.unit2Color)
            holder.valueValueHeader.setTextWithColor(data.title, data.titleColor)
            holder.valueValueLabel.setTextWithColor(data.label, data.labelColor)
            holder.valueValueTimestamp.setTextWithColor(data.timestamp, data.timestampColor)
            // Uses the same source rules as the chart tile: the row shows only for more than two
            // options, and the label prefers the owner-preferred source.
            val chart = presenter.getChart(data.chartType)
            val sourceCount = chart?.sourceOptions?.size ?: 0
            holder.valueValueDataSourceWrapper?.setVisibility(if (sourceCount > 2) View.VISIBLE else View.GONE)
            holder.valueValueDataSource?.let { view ->
                view.expandTouchTarget(top = 17, bottom = 17)
                view.text = (chart?.sourceOptions?.find { it.ownerPreferredSource == true } ?: chart?.sourceOptions?.find { it.value == "" })?.label
                view.setOnClickListener {
                    presenter.showSourceOptions(chartType = data.chartType)
                }
            }

            holder.valueValueDetails?.apply {
                text = localize(R.string.details)
                setOnClickListener {
                    openChartDetails(chartType = data.chartType)
                }
            }

            holder.valueValueAddData?.apply {
                text = localize(R.string.addData)
                setOnClickListener {
                    showChartSourceDialog(chartType = data.chartType)
                }
            }
            if (data.readOnly) {
                holder.valueValueAddData?.hideView()
            } else {
                holder.valueValueAddData?.showView()
            }
        }

        /**
         * getItemViewType routes any tile with noDataText here, so this layout can stand in for
         * every chart type, including location-based ones.
         */
        private fun bindEmptyTile(holder: TileViewHolder, data: TileData) {
            holder.emptyHeader.setTextWithColor(data.title, data.titleColor)
            holder.emptyText.setTextWithColor(data.noDataText, data.noDataTextColor)
            holder.emptyDetails?.apply {
                text = localize(R.string.details)
                setOnClickListener {
                    openChartDetails(chartType = data.chartType)
                }
            }
            if (data.readOnly) {
                holder.emptyAddData?.hideView()
            } else {
                holder.emptyAddData?.showView()
            }

            // Uses the same location prompt rules as bindValueTile, so both layouts behave alike
            // for location-based tiles with no data.
            holder.emptyEnableLocation?.apply {
                if (data.locationBased == true) {
                    if (!locationGranted) {
                        showView()
                        setOnClickListener {
                            val message = localize(
                                R.string.permissionAndroidLocationRationale,
                                mapOf("appName" to localize(R.string.app_name))
                            )

                            // locationGranted was false when this view was last redrawn, but that can change
                            permissions?.let {
                                when (it.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    PermissionStatus.DENIED_ALWAYS -> {
                                        it.showRationaleDialog(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            message
                                        )
                                    }
                                    else -> {
                                        it.showEnableDialog(
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            message
                                        )
                                    }
                                }
                            }
                        }
                    } else {
                        hideView()
                    }
                } else {
                    hideView()
                }
            }

            // The listener is set even while the button is hidden for read-only tiles. It simply
            // cannot be tapped then.
            holder.emptyAddData?.setOnClickListener {
                showChartSourceDialog(chartType = data.chartType)
            }

            // A placeholder shows the progress bar. makeInvisible keeps the text's space so the
            // tile height does not jump when the data arrives.
            if (data.placeholder == true) {
                holder.emptyProgress?.let { view -> view.showView() }
                holder.emptyText?.let { view -> view.makeInvisible() }
            } else {
                holder.emptyProgress?.let { view -> view.hideView() }
                holder.emptyText?.let { view -> view.showView() }
            }
        }

        /**
         * The checks run in order. A tile with noDataText is always empty, even if its type is
         * feeling_entry or its chartType is Steps. Only after that do type and then chartType
         * decide.
         */
        override fun getItemViewType(position: Int) = when {
            tiles.getOrNull(position)?.data?.noDataText != null -> VIEW_TYPE_EMPTY
            tiles.getOrNull(position)?.type == "feeling_entry" -> VIEW_TYPE_FEELING_ENTRY
            else -> when (tiles.getOrNull(position)?.data?.chartType) {
                "AerobicSteps", "Steps", "ActiveEnergyBurned" -> VIEW_TYPE_CHART
                "SleepAnalysis", "Height", "Mindfulness" -> VIEW_TYPE_VALUE_VALUE
                else -> VIEW_TYPE_IMAGE_VALUE
            }
        }

        /**
         * Passes the chart type under the extra key ARGUMENT_CHART_TYPE. The horizontal transition
         * is applied right after the activity starts.
         */
        private fun openChartDetails(chartType: String) {
            hostActivity?.apply {
                val detailsIntent = Intent(this, ChartDetailsActivity::class.java).apply {
                    putExtra("ARGUMENT_CHART_TYPE", chartType)
                }
                startActivity(detailsIntent)
                overridePendingTransitionWithHorizontal()
            }
        }

        /**
         * Draws one bar per value, with heights scaled against the largest value in the list.
         */
        inner class ValueBarAdapter(private val values: ArrayList<Value>) : RecyclerView.Adapter<DorreZaBarItemHolder>() {

            /**
             * Starts at zero, so negative values never raise it. If every value is zero or less it
             * stays 0.0 and every bar collapses.
             */
            private var maxValue: Double = 0.0

            init {
                for (value in values) {
                    if (value.value > maxValue) {
                        maxValue = value.value
                    }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, position: Int): DorreZaBarItemHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.health_feed_bar_item, parent, false)
                return DorreZaBarItemHolder(view)
            }

            override fun getItemCount(): Int {
                return values.size
            }

            override fun onBindViewHolder(holder: DorreZaBarItemHolder, position: Int) {
                values.getOrNull(position)?.let { value ->
                    holder.icon?.let {
                        val layoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        // The first bind stores the layout's full height in the tag. Later binds
                        // of a recycled view scale from that stored height, not from the
                        // already-shrunk one.
                        val maxHeight = (it.tag as? Int) ?: layoutParams.height.also { h -> it.tag = h }
                        // For example, values 2, 4 and 8 with a stored height of 120 give bars of
                        // 30, 60 and 120.
                        val barHeight: Double = if (maxValue > 0.0) (value.value * maxHeight) / maxValue else 0.0
                        layoutParams.height = barHeight.toInt()
                        // A zero-height bar is made invisible rather than gone, so its label keeps
                        // its place in the row.
                        if (barHeight == 0.0) {
                            it.makeInvisible()
                        } else {
                            it.visibility = View.VISIBLE
                        }
                        it.setColorFilterHex(value.color)
                    }
                    holder.label?.text = value.label
                }
            }
        }

        /**
         * Despite its name, this opens AddHealthRecordDialog for the chart type.
         * presenter.onAddedHealthRecord runs once a record is added.
         */
        private fun showChartSourceDialog(chartType: String) {
            hostActivity?.let { activity ->
                AddHealthRecordDialog(activity, chartType = chartType, onRecordAdded = {presenter.onAddedHealthRecord()}).show()
            }
        }
    }

    /**
     * The view types only need to be distinct from each other. VIEW_TYPE_EMPTY reaches the else
     * branch in onCreateViewHolder.
     */
    companion object {
        private const val VIEW_TYPE_CHART = 4
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_IMAGE_VALUE = 5
        private const val VIEW_TYPE_VALUE_VALUE = 6
        private const val VIEW_TYPE_FEELING_ENTRY = 7
    }
}
