package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.common.form.FormSchema

/**
 * Showboat chart config.
 */
data class Chart(
    val hasReadings: Boolean? = null,
    val max: Double? = null,
    val maxTime: String? = null,
    val min: Double? = null,
    val minTime: String? = null,
    val precision: Int? = null,
    val readOnly: Boolean? = null,
    val readSchema: FormSchema? = null,
    val schema: FormSchema? = null,
    val scopes: List<ChartScope>? = null,
    val sourceOptions: List<ChartSourceOption>? = null,
    val sources: List<String>? = null,
    val title: String? = null,
    val unit: ChartUnit? = null,
)
