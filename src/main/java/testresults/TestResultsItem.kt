/*
 * Holds the display strings for one test result row.
 */
package testresults

data class TestResultsItem(
    val name: String = "",
    val value: String? = null,
    val valueLabel: String = "",
    val unit: String? = null,
    val range: String = "",
    val rangeLabel: String = ""
)
