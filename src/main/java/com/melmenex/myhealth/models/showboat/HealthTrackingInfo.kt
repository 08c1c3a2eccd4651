package com.melmenex.myhealth.models.showboat

import com.melmenex.myhealth.models.common.Option

/*
    Choices for health data to track for the individualized profile.
 */
data class HealthTrackingInfo(
    val options: List<Option>,
    val cancelText: String = "No thanks",
    val submitText: String = "Next",
    val titleText: String = "To get started, tap on some stuff"
)
