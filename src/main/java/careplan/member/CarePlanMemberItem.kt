/*
 * Immutable pair of an id and a display name for one care plan member.
 */
package careplan.member

data class CarePlanMemberItem(val id: String,
                              val name: String)
