/*
 * Holds one answer; every field defaults to an empty string, so Answer() needs no arguments.
 */
package com.melmenex.myhealth.models.overlord

data class Answer(val at: String = "", val by: String = "", val interpretedValue: String = "", val value: String = "")
