/*
 * Immutable model of one category option: integer icon, label, checked flag, value.
 */
package actioncreate.fragment

data class ActionCategoryItem(
        val icon: Int,
        val label: String,
        val checked: Boolean,
        val value: String
)
