/*
 * Holds the details of whoever an individual is shared with and derives a single display name from
 * them.
 */
package com.melmenex.myhealth.models.sharing

data class SharedWithDetails(
    val type: String,
    val id: String,
    val name: String?,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val displayName: String?
) {
    /**
     * For the user type, this is the first and last names joined by a space; for any other type,
     * it falls back from displayName to name to an empty string.
     */
    val detailsName: String
        get() = when(type){
            // A null part is printed as the text null, so firstName Ann with lastName null gives
            // "Ann null".
            USER_TYPE -> "$firstName $lastName"
            else -> displayName ?: name ?: ""
        }
}
