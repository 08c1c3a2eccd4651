/*
 * Lists the glucose bands that GlucoseScatterChart uses to filter readings into scatter sets.
 */
package app.chart

enum class ReadingCategory {
    LOW_FASTING,
    HIGH_FASTING,
    IN_RANGE,
    IN_RANGE_FASTING,
    LOW_VALUES,
    HIGH_VALUES
}
