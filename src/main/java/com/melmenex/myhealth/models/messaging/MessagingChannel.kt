/*
 * Describes a messaging channel with its owner, subscribers, the caller's unread state, and an
 * optional group link and last message. The owner's initials are derived from the owner's names
 * rather than stored.
 */
package com.melmenex.myhealth.models.messaging

import com.melmenex.myhealth.models.individualgroups.IndividualGroup
import com.melmenex.myhealth.util.concatTokens

class MessagingChannel(
    val archived: Boolean,
    val orgId: String,
    val createdBy: String,
    val createdAt: String,
    val callerHasNewMessage: Boolean,
    val callerNewMessageCount: Int,
    val individualGroupId: String?,
    val individualGroup: IndividualGroup?,
    val name: String,
    val ownerId: String,
    val ownerFirstName: String,
    val ownerLastName: String,
    val subscribers: List<Subscriber>,
    val subscriptionType: String,
    val lastMessage: LastMessage?
) {
    /**
     * Recomputed by concatTokens from ownerFirstName and ownerLastName on every access; nothing is
     * cached.
     */
    val userInitials: String
        get() = concatTokens(ownerFirstName, ownerLastName)

}
