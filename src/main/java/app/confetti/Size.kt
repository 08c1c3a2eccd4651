/*
 * Gives a particle size in dp with a mass that must be nonzero, and converts the size to pixels.
 */
package app.confetti

import android.content.res.Resources

data class Size(
    val sizeInDp: Int,
    val mass: Float = 5f
) {
    init {
        require(mass != 0f) {
            throw IllegalArgumentException("mass=$mass must be != 0")
        }
    }

    /**
     * Recomputed on each read from the system density. For example, 10 dp at density 2.0 gives 20
     * px.
     */
    val sizeInPx: Float
        get() = sizeInDp * Resources.getSystem().displayMetrics.density
}
