package app.random

import kotlin.random.Random

/**
 * A Kotlin Random that draws every value from the java.util.Random a subclass supplies.
 */
abstract class BaseRandomProvider : Random() {
    abstract val random: java.util.Random

    // The top bitCount bits of a random int; zero bits give 0.
    override fun nextBits(bitCount: Int): Int =
        random.nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = random.nextInt()

    override fun nextInt(until: Int): Int = random.nextInt(until)

    override fun nextLong(): Long = random.nextLong()

    override fun nextBoolean(): Boolean = random.nextBoolean()

    override fun nextDouble(): Double = random.nextDouble()

    override fun nextFloat(): Float = random.nextFloat()

    override fun nextBytes(array: ByteArray): ByteArray = array.also { random.nextBytes(it) }
}
