/*
 * Patch operation whose value is a list of strings; op defaults to "replace".
 */
package com.melmenex.myhealth.models

data class PatchModelArray(var op: String = "replace", var path: String, var value: List<String>):
    PatchModel
