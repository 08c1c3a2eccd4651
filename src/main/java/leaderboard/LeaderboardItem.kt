package leaderboard

/**
 * Data class for a leaderboard item
 *
 * @property boldName The part of [name] shown in bold
 * @property name The displayed name
 * @property points The displayed points
 * @property rank The displayed rank
 */
data class LeaderboardItem(val boldName: String,
                           val name: String,
                           val points: String,
                           val rank: String)
