/*
 * Declares the single call a presenter offers: render one chart into a ChartView2 from its type,
 * scope, details and readings metadata.
 */
package app.chart2

import com.melmenex.myhealth.models.showboat.ChartDetails
import com.melmenex.myhealth.models.showboat.ChartReadingsMeta

interface ChartPresenterContract {
    fun presentChart(view: ChartView2,
                     chartType: String,
                     scope: String,
                     details: ChartDetails,
                     meta: ChartReadingsMeta)
}
