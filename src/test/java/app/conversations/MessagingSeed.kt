package app.conversations

/**
 * Channels, messages and broadcasts as the care team's side of the service holds them, for the
 * message inbox and channel chat tests. Times are the service's "yyyy-MM-dd HH:mm:ss" UTC.
 */
object MessagingSeed {
    /**
     * By default, a single-type channel whose subscribers are Nora as admin and individual-sam.
     * The group id member carries its own trailing comma and is left out when groupId is null, so
     * the JSON stays valid either way.
     */
    fun channel(id: String, name: String, type: String = "single", archived: Boolean = false, createdAt: String = "2024-05-01 09:00:00",
                groupId: String? = null, subscribers: String = subscriber("n1", "Nora", "Nurse", admin = true) + "," + subscriber("individual-sam", "Sam", "Sample")): String =
        """{"id": "$id", "attributes": {"archived": $archived, "org-id": "o1", "created-by": "n1", "created-at": "$createdAt",
            "name": "$name", "owner-id": "n1", "owner-first-name": "Nora", "owner-last-name": "Nurse", "subscription-type": "$type",
            ${groupId?.let { "\"individual-group-id\": \"$it\"," } ?: ""} "subscribers": [$subscribers]}}"""

    /**
     * A subscriber entry without the id/attributes wrapper, because it is nested inside a
     * channel's subscribers array.
     */
    fun subscriber(id: String, first: String, last: String, admin: Boolean = false): String =
        """{"id": "$id", "admin": $admin, "first-name": "$first", "last-name": "$last", "birth-date": "1970-01-01"}"""

    /**
     * A message from Nora by default, not acknowledged unless ack is set.
     */
    fun message(id: String, channelId: String, text: String, postedTime: String, userId: String = "n1", userName: String = "Nora Nurse",
                ack: Boolean = false): String =
        """{"id": "$id", "attributes": {"channel-id": "$channelId", "user-id": "$userId", "user-name": "$userName",
            "posted-time": "$postedTime", "message": "$text", "ack": $ack}}"""

    /**
     * Title and body go under the fcm data. The group is always named Walking group with one
     * member, whatever groupId is given.
     */
    fun broadcast(id: String, groupId: String, title: String, body: String, createdAt: String): String =
        """{"id": "$id", "attributes": {"created-by": "n1", "created-at": "$createdAt", "individual-group-id": "$groupId",
            "data": {"fcm": {"title": "$title", "body": "$body"}}, "first-name": "Nora", "last-name": "Nurse", "user-name": "nora",
            "individual-group": {"name": "Walking group", "individual-ids": [], "individuals": [{"id": "i9", "first-name": "Pat", "last-name": "Walker"}],
            "individuals-count": 1, "is-active": true, "leader-ids": ["n1"], "leaders": [{"id": "n1", "first-name": "Nora", "last-name": "Nurse"}],
            "organization-id": "o1", "type": "group"}}}"""

    /**
     * Empty lists give empty arrays, so each of the three collections exists even when nothing is
     * seeded.
     */
    fun collections(channels: List<String> = emptyList(), messages: List<String> = emptyList(), broadcasts: List<String> = emptyList()): String =
        """{"courier/messaging-channels": [${channels.joinToString(",")}], "courier/messaging-messages": [${messages.joinToString(",")}],
            "courier/multicasts": [${broadcasts.joinToString(",")}]}"""
}
