/*
 * Range settings: minimum, maximum and default are required integers, while step and hint may be
 * null.
 */
package com.melmenex.myhealth.models.overlord

/**
 * Step has no default, so callers must pass it explicitly, even as null.
 */
data class InterviewRangeAnswerOptions(
    val hint: String? = null,
    val minimum: Int,
    val maximum: Int,
    val default: Int,
    val step: Int?
)
