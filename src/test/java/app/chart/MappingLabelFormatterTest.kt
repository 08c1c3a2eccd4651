/*
 * Checks that the axis formatter labels only values that match a mapping. Values between mappings
 * get an empty label.
 */
package app.chart

import com.melmenex.myhealth.models.showboat.ChartValueMapping
import org.junit.Assert.assertEquals
import org.junit.Test

class MappingLabelFormatterTest {

    private val formatter = MappingLabelFormatter(listOf(
        ChartValueMapping(label = "Low", value = 0.1),
        ChartValueMapping(label = "Neutral", value = 2.0),
        ChartValueMapping(label = "Agree", value = 3.0)
    ))

    @Test
    fun anAxisValueEqualToAMappingShowsItsLabelAndOthersShowNothing() {
        assertEquals("Neutral", formatter.getFormattedValue(2f, null))
        // 0.1f widened to a double is not exactly 0.1, so this passes only if the match tolerates
        // float rounding or is made in float.
        assertEquals("Low", formatter.getFormattedValue(0.1f, null))
        assertEquals("", formatter.getFormattedValue(2.5f, null))
    }
}
