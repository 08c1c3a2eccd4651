package com.melmenex.myhealth.models.caredb

/**
 * true charts as 2.0, false as 1.0; actionAbleValueFromChartValue reverses this.
 */
fun ActionAchievement.chartAbleValue(): Double? {
    val a = this.ableToComplete ?: return null
    if (a) {
        return 2.0
    }
    return 1.0
}

fun actionAbleValueFromChartValue(value: Double?): Boolean? {
    return when (value) {
        2.0 -> true
        1.0 -> false
        else -> null
    }
}

fun ActionAchievement.chartScaleValue(): Double? {
    return when (scaleValue) {
        "strongly-agree" -> 5.toDouble()
        "agree" -> 4.toDouble()
        "neutral" -> 3.toDouble()
        "disagree" -> 2.toDouble()
        "strongly-disagree" -> 1.toDouble()
        else -> null
    }
}

/**
 * Inverse of chartScaleValue; any other value, such as 2.5, gives null.
 */
fun actionScaleValueFromChartValue(value: Double?): String? {
    return when (value) {
        5.0 -> "strongly-agree"
        4.0 -> "agree"
        3.0 -> "neutral"
        2.0 -> "disagree"
        1.0 -> "strongly-disagree"
        else -> null
    }
}

/**
 * ableToComplete is checked first, so it wins when value or scaleValue is also set.
 */
fun ActionAchievement.extractType(): String? {
    if (ableToComplete != null) {
        return "able"
    } else if (value != null) {
        return "value"
    } else if (scaleValue != null) {
        return "scale"
    }
    return null
}
