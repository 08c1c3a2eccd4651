/*
 * Plain data for one challenge row; id and name default to empty, the other fields to null.
 */
package app.challenge

data class ChallengeItem(
  val bottomLabel: String? = null,
  val id: String = "",
  val name: String = "",
  val unit: String? = null,
  val value: String?=null
)
