/*
 * Holds confetti options: whether particles fade out, and a time to live that defaults to 2000.
 */
package app.confetti

data class ConfettiConfig(
    var fadeOut: Boolean = false,
    val timeToLive: Long = 2000L
)
