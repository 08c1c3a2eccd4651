/*
 * One home-feed chart entry needs a chart type, icon, title and time; its label, prompt text and
 * two value and unit pairs are nullable and default to null.
 */
package com.melmenex.myhealth.models.showboat

data class HomeFeedTimeseries(
    val chartType: String,
    val icon: String,
    val iconBackgroundColor: String,
    val isPrompt: Boolean,
    val label: String?=null,
    val promptText: String?=null,
    val readOnly: Boolean,
    val time: String,
    val title: String,
    val unit: String?=null,
    val unit2: String?=null,
    val value: String?=null,
    val value2: String?=null,
)
