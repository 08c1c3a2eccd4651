/*
 * Holds one contact row's display name and phone number as plain strings.
 */
package app.contacts

data class ContactItem(
    val name: String,
    val phoneNumber: String
)
