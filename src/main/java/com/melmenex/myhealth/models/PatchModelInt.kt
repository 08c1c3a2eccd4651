/*
 * Patch operation with an Int value; op defaults to "replace".
 */
package com.melmenex.myhealth.models

data class PatchModelInt(var op: String = "replace", var path: String, var value: Int):
    PatchModel
