/*
 * Single-field immutable value holding one non-null photo string.
 */
package com.melmenex.myhealth.models.caredb

data class Profile(
    val photo: String
)
