/*
 * Holds a mutable 2D float vector. Its add, multiply and divide change x and y in place instead of
 * returning new vectors.
 */
package app.confetti

internal data class Vector(
    var x: Float = 0f,
    var y: Float = 0f
) {
    internal fun add(v: Vector) {
        this.x += v.x
        this.y += v.y
    }

    internal fun multiply(f: Float) {
        this.x *= f
        this.y *= f
    }

    /**
     * Dividing by 0f gives infinity or NaN rather than throwing, as float division does.
     */
    internal fun divide(f: Float) {
        this.x /= f
        this.y /= f
    }
}
