/*
 * Pairs a stored value with its display text; image is nullable and defaults to null.
 */
package com.melmenex.myhealth.models.overlord

data class AnswerValue(val value: String, val display: String, val image: String? = null)
