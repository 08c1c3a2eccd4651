/*
 * Holds the image, tag, title and description for one article row.
 */
package learning

data class ArticleItem(
    val image: String,
    val tag: String,
    val title: String,
    val description: String
)
