/*
 * Describes a channel member; the default empty photo makes MemberViewHolder show initials
 * instead.
 */
package app.messaging.ui

data class Member(val name: String, val initials: String = "", val photo: String = "" )
