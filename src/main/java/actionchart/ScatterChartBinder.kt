/*
 * Draws one-dimensional action answers on an MPAndroidChart ScatterChart, with time on X and the
 * answer on Y. Construction does all the work: the init block clears the chart, sets up the X
 * axis, the Y axis and the marker, and builds one colored point set per distinct reading value.
 * The Y axis replaces text labels with tinted theme icons, and its topmost grid line is left out.
 * Markers stay hidden until the first value is tapped, when SelectionListener turns them on. The
 * companion maps answers to theme color indexes and icon attributes, and both the data sets and
 * the axis renderer use them.
 */
package actionchart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.chart.ChartBase
import app.chart.ChartViewData
import app.chart.marker.ScatterChartMarkerView
import app.main.AppThemeAttrs
import com.melmenex.myhealth.models.caredb.actionAbleValueFromChartValue
import com.melmenex.myhealth.models.caredb.actionScaleValueFromChartValue
import com.melmenex.myhealth.models.showboat.ChartReading
import com.melmenex.myhealth.util.dpToPx
import com.melmenex.myhealth.util.dpToPxInt
import com.melmenex.myhealth.util.getThemeColor
import com.melmenex.myhealth.util.parseDateTimeOrNull
import com.centivo.participant.R
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.EntryXComparator
import org.threeten.bp.LocalDateTime

class ScatterChartBinder(
	private val context: Context,
	private val chart: ScatterChart?,
	private val chartType: String,
	private val scope: String,
	startDate: LocalDateTime,
	private val endDate: LocalDateTime,
	private val chartViewData: ChartViewData
) : ChartBase(startDate, scope, chartViewData.labels) {
	/**
	 * These are fixed when the binder is built. The offsets pad the content inside the chart, and
	 * iconSize is the drawn width of each Y-axis icon.
	 */
	private val scatterShapeSize: Float = context.dpToPxInt(12).toFloat()
	private val leftOffset: Float = context.dpToPxInt(16).toFloat()
	private val bottomOffset: Float = context.dpToPxInt(2).toFloat()
	private val rightOffset: Float = context.dpToPxInt(10).toFloat()
	private val iconSize: Float = context.dpToPxInt(40).toFloat()

	init {
		// A null chart makes the whole binder a no-op. Nothing is configured or drawn.
		chart?.apply {
			clear()
			// Taps still highlight points, but the marker only appears once SelectionListener sees
			// a selection.
			setDrawMarkers(false)
			setOnChartValueSelectedListener(SelectionListener(this))
			setScaleEnabled(false)
			legend.isEnabled = false
			description.isEnabled = false
			configureAxis(xAxis, startDate, endDate)
			configureYAxis()
			setupMarker()
			// Data is set after both axes are configured, and invalidate then redraws once with
			// all settings applied.
			data = buildScatterData(chartViewData.readings, chartType)
			setExtraOffsets(leftOffset, 0f, rightOffset, bottomOffset)
			setClipValuesToContent(false)
			invalidate()
		}
	}


	/**
	 * Returns an empty ScatterData for any chart type other than the two known ones. Readings are
	 * grouped by their raw value, so each distinct answer becomes its own data set, colored by
	 * that answer's theme index.
	 */
	private fun buildScatterData(
		readings: List<ChartReading>,
		chartType: String
	): ScatterData {
		val scatterData = ScatterData()

		// Readings whose value does not map to a scale answer are dropped before grouping.
		if (chartType == "ActionScaleValue") {
			readings
				.filter { actionScaleValueFromChartValue(it.value) != null }
				.groupBy { it.value }
				.forEach { (value, group) ->
					val colorIndex: Int = actionScaleIndex(value)
					// A reading whose time fails to parse is silently dropped. Entries are sorted
					// by X because MPAndroidChart looks up entries by X assuming ascending order.
					val list: List<Entry> = group.mapNotNull { reading: ChartReading ->
						reading.time
							.parseDateTimeOrNull()
							?.let { dt: LocalDateTime ->
								Entry(toAxisX(dt), reading.value?.toFloat() ?: 0f, reading)
							}
					}
						.sortedWith(EntryXComparator())

					// If every time in a group failed to parse, no data set is added, so no empty
					// set reaches the chart.
					if (list.isEmpty()) return@forEach

					val set: ScatterDataSet = ScatterDataSet(list, "").also {
						it.color =
							context.getThemeColor(
								AppThemeAttrs.AppTheme,
								colorIndex
							)
						it.scatterShapeSize = scatterShapeSize
						it.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
						it.setDrawValues(false)
					}
					scatterData.addDataSet(set)
				}
		} else if (chartType == "ActionAble") {
			// This branch mirrors the scale branch, filtering and coloring through the ActionAble
			// mappings instead.
			readings
				.filter { actionAbleValueFromChartValue(it.value) != null }
				.groupBy { it.value }
				.forEach { (value, group) ->
					val colorIndex: Int = actionAbleIndex(value)

					val list: List<Entry> = group.mapNotNull { reading ->
						reading.time
							.parseDateTimeOrNull()
							?.let { dt ->
								Entry(toAxisX(dt), reading.value?.toFloat() ?: 0f, reading)
							}
					}
						.sortedWith(EntryXComparator())

					if (list.isEmpty()) return@forEach

					val set: ScatterDataSet = ScatterDataSet(list, "").also {
						it.color =

							context.getThemeColor(
								AppThemeAttrs.AppTheme,
								colorIndex
							)
						it.scatterShapeSize = scatterShapeSize
						it.setScatterShape(ScatterChart.ScatterShape.CIRCLE)
						it.setDrawValues(false)
					}
					scatterData.addDataSet(set)
				}
		}
		return scatterData
	}

	private fun setupMarker() {
		chart?.apply {
			setHighlightPerTapEnabled(true)

			setMarker(
				ScatterChartMarkerView(
					context,
					R.layout.chart_marker,
					chartType,
					scope,
					chartViewData.mappings,
					this
				)
			)
		}
	}

	/**
	 * Forces integer ticks from 0. Scale charts get 0–6 with 7 labels, and ActionAble charts get
	 * 0–3 with 4 labels, so each answer sits on its own line. Other types keep only the minimum
	 * and the granularity.
	 */
	private fun configureYAxis() {
		chart?.apply {
			axisLeft.apply {
				setDrawGridLines(true)
				setDrawAxisLine(false)
				setDrawZeroLine(true)
				axisMinimum = 0f
				granularity = 1f
				if (chartType == "ActionScaleValue") {
					axisMaximum = 6f
					setLabelCount(7, true)
				} else if (chartType == "ActionAble") {
					axisMaximum = 3f
					setLabelCount(4, true)
				}
			}

			// The stock renderer is replaced to skip the top grid line and to draw icons in place
			// of label text.
			rendererLeftYAxis =
				object : YAxisRenderer(
					viewPortHandler,
					axisLeft,
					getTransformer(axisLeft.axisDependency)
				) {
					override fun renderGridLines(c: Canvas?) {
						if (!mYAxis.isEnabled) return
						if (mYAxis.isDrawGridLinesEnabled) {
							val clipRestoreCount: Int = c!!.save()
							c.clipRect(gridClippingRect)

							val positions: FloatArray = transformedPositions

							mGridPaint.color = mYAxis.gridColor
							mGridPaint.strokeWidth = mYAxis.gridLineWidth
							mGridPaint.pathEffect = mYAxis.gridDashPathEffect

							val somePath: Path = mRenderGridLinesPath
							somePath.reset()

							// draw the grid, leaving out the topmost line
							var i = 0
							// positions holds x,y pairs, and the last pair is the top entry. With
							// 7 entries the array has 14 floats, so pairs at 0..10 are drawn and
							// 12 is skipped. An empty array draws nothing.
							while (i < positions.size && i != positions.size - 2) {
								c.drawPath(linePath(somePath, i, positions), mGridPaint)
								somePath.reset()
								i += 2
							}
							c.restoreToCount(clipRestoreCount)
						}

						// draw zero line
						if (mYAxis.isDrawZeroLineEnabled) {
							drawZeroLine(c)
						}
					}

					override fun drawYLabels(
						c: Canvas?,
						fixedPosition: Float,
						positions: FloatArray?,
						offset: Float
					) {
						if (positions == null || c == null) return
						// Label 0, the baseline, never gets an icon, because the loop body skips i
						// == 0.
						var i = if (!mYAxis.isDrawBottomYLabelEntryEnabled) 1 else 0
						val to: Int =
							if (mYAxis.isDrawTopYLabelEntryEnabled) mYAxis.mEntryCount else mYAxis.mEntryCount - 1

						// labels are drawn as tinted icons instead of text
						while (i < to) {
							if (i > 0) {
								val icons: List<Int> = when {
									chartType == "ActionScaleValue" ->
										getScaleIcons()

									chartType == "ActionAble" ->
										getAbleIcons()

									else -> emptyList()
								}
								// Label i uses icon i-1. A scale axis with 7 entries asks for a
								// sixth icon that the list lacks and gets -1. An ActionAble axis
								// asks for a third and likewise gets -1.
								val iconAttrRes: Int = icons.getOrElse(i - 1) { -1 }

								val colorIndex: Int = when (chartType) {
									"ActionScaleValue" -> actionScaleIndex(i.toDouble())
									"ActionAble" -> actionAbleIndex(i.toDouble())
									else -> -1
								}
								val outValue = TypedValue()
								// When the attribute does not resolve, that label is left blank.
								if (chart.context.theme.resolveAttribute(
										iconAttrRes,
										outValue,
										true
									)
								) {
									val resId: Int = outValue.resourceId
									val drawable: Drawable? =
										ContextCompat.getDrawable(chart.context, resId)
									if (drawable != null) {
										drawable.setTint(chart.context.getThemeColor(AppThemeAttrs.AppTheme, colorIndex))
										// The icon is iconSize wide and keeps its aspect ratio,
										// centered vertically on the label's Y minus offset. With
										// iconSize 120px, a square drawable, label Y 300 and
										// offset 10, the bounds run from top 230 to bottom 350.
										val aspectRatio: Float =
											drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
										val originalHeight: Int = (iconSize / aspectRatio).toInt()
										val left: Int = chart.dpToPxInt(4)
										val top: Float = positions[i * 2 + 1] - offset
										val half: Int = originalHeight / 2
										val right: Int = iconSize.toInt() + chart.dpToPxInt(4)
										val bottom: Float = positions[i * 2 + 1] - offset + half
										drawable.setBounds(left, (top - half).toInt(), right, bottom.toInt())
										drawable.draw(c)
									}
								}
							}
							i++
						}
					}
				}

			// The right axis stays but draws nothing, so only the left icons show.
			axisRight.apply {
				setDrawAxisLine(false)
				setDrawGridLines(false)
				setDrawLabels(false)
			}
		}
	}

	/**
	 * Only ever enables markers. Nothing here disables them again after the first selection.
	 */
	private class SelectionListener(
		private val chart: ScatterChart
	) : OnChartValueSelectedListener {

		override fun onValueSelected(e: Entry, h: Highlight) {
			chart.setDrawMarkers(true)
		}

		override fun onNothingSelected() {}
	}

	private var startDate = startDate

	companion object {
		/**
		 * The order runs from the lowest answer upward, matching Y labels 1, 2 and so on. These
		 * are theme attributes, resolved to drawables at draw time.
		 */
		private val scaleIconAttrs: List<Int> = listOf(
			R.attr.iconActionScaleStronglyDisagree,
			R.attr.iconActionScaleDisagree,
			R.attr.iconActionScaleNeutral,
			R.attr.iconActionScaleAgree,
			R.attr.iconActionScaleStronglyAgree
		)

		private val ableIconAttrs: List<Int> = listOf(
			R.attr.iconActionAbleNegative,
			R.attr.iconActionAblePositive
		)

		/**
		 * Gives the theme color index for a scale answer. A value that maps to no known answer
		 * yields -1.
		 */
		fun actionScaleIndex(value: Double?): Int {
			return when (actionScaleValueFromChartValue(value)) {
				"agree" -> 5
				"disagree" -> 6
				"strongly-agree" -> 8
				"strongly-disagree" -> 9
				"neutral" -> 7
				else -> -1
			}
		}

		/**
		 * Gives the theme color index for a yes/no answer, or -1 when the value maps to neither.
		 */
		fun actionAbleIndex(value: Double?): Int {
			return when (actionAbleValueFromChartValue(value)) {
				true -> 3
				false -> 2
				null -> -1
			}

		}

		fun getScaleIcons(): List<Int> = scaleIconAttrs


		fun getAbleIcons(): List<Int> = ableIconAttrs
	}
}
