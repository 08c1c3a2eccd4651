package com.melmenex.myhealth.models.messaging

import com.melmenex.myhealth.models.individualgroups.IndividualGroup
import com.melmenex.myhealth.util.formatName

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
     * Display name built by formatName from firstName and lastName; userName is not used.
     */
    fun name(): String = formatName(firstName, lastName)
}
