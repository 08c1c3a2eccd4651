package com.melmenex.myhealth.models.common

/**
 * Any of the three names may be null; formatName treats a missing one as empty.
 */
interface Named {
    val firstName: String?
    val lastName: String?
    val preferredName: String?
}
