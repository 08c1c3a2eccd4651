/*
 * Names a chart type and an individual; both fields can be reassigned after construction.
 */
package com.melmenex.myhealth.models.userpreferences

data class ShowboatPinRequest (
        var chartType: String,
        var individualId: String
)
