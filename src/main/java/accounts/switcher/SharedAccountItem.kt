/*
 * Holds the names, id and avatar choices for one shared account shown in the switcher list.
 */
package accounts.switcher

data class SharedAccountItem(
    var avatar: String? = null,
    var avatarRes: Int? = null,
    val firstName: String = "",
    val id: String = "",
    val lastName: String = "",
    val name: String = ""
)
