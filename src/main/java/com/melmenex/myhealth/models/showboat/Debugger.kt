/*
 * Holds a debugger's id together with a list of scope strings.
 */
package com.melmenex.myhealth.models.showboat

data class Debugger(
    val id: String,
    val scopes: List<String>
)
