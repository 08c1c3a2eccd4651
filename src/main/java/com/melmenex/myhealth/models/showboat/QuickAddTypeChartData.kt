/*
 * Describes a chart quick-add form, with its labels, icon, form schema, starting values and
 * optional unit.
 */
package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.common.form.FormSchema
import com.google.gson.JsonObject

/**
 * initialValue is a raw JsonObject, so its keys are not checked against schema at compile time.
 */
data class QuickAddTypeChartData(
    val cancelLabel: String,
    val iconBackgroundColor: String,
    val iconName: String,
    val initialValue: JsonObject,
    val saveLabel: String,
    val schema: FormSchema,
    val title: String,
    val type: String,
    val unit: ChartUnit?
)
