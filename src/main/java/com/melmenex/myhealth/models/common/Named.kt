package com.melmenex.myhealth.models.common

/**
 * All three names are non-null; implementers must always supply a String for each.
 */
interface Named {
    val firstName: String
    val lastName: String
    val preferredName: String
}
