/*
 * Holds one conversation row's display text, plus an optional icon resource or a list of initials
 * for its avatar.
 */
package app.conversations

import androidx.annotation.DrawableRes

data class ConversationItem(
    val name: String,
    val lastMessage: String,
    val time: String,
    val unread: String = "",
    @DrawableRes val icon: Int? = null,
    val initials: List<String>? = null)
