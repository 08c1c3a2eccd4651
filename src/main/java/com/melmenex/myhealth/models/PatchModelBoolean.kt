/*
 * Patch operation with a Boolean value; op defaults to "replace".
 */
package com.melmenex.myhealth.models

data class PatchModelBoolean(var op: String = "replace", var path: String, var value: Boolean):
    PatchModel
