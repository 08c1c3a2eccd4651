package com.melmenex.myhealth.models.messaging

import com.melmenex.myhealth.models.individualgroups.IndividualGroup
import com.melmenex.myhealth.util.formatFullName

class Multicast(
    val createdBy: String,
    val createdAt: String,
    val data: FcmData,
    val individualGroupId: String,
    val individualGroup: IndividualGroup,
    val firstName: String,
    val lastName: String,
    val userName: String
) {
    /**
     * Display name built by formatFullName from firstName and lastName; userName is not used.
     */
    fun name(): String = formatFullName(firstName, lastName)
}
