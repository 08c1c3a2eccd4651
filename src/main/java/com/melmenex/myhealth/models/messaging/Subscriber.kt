package com.melmenex.myhealth.models.messaging

import com.melmenex.myhealth.util.concatTokens
import com.melmenex.myhealth.util.formatFullName

class Subscriber(
    val id: String,
    val admin: Boolean = false,
    val firstName: String,
    val lastName: String,
    val birthDate: String
) {
    /**
     * name() uses formatFullName while initials uses concatTokens on the same two names.
     */
    fun name(): String = formatFullName(firstName, lastName)
    val initials: String
        get() = concatTokens(firstName, lastName)
}
