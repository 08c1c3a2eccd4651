/*
 * Carries a list of Option values as a single attributes object.
 */
package com.melmenex.myhealth.models.common

data class OptionsAttrs(val options: List<Option>)
