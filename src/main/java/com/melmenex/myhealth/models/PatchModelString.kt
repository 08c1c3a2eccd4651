/*
 * Patch operation with a String value; op defaults to "replace".
 */
package com.melmenex.myhealth.models

data class PatchModelString(var op: String = "replace", var path: String, var value: String):
    PatchModel
