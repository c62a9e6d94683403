package app.random

import kotlin.random.Random

/** A Kotlin Random drawing from the java.util.Random that [currentRandom] gives. */
abstract class RandomSource : Random() {
    abstract fun currentRandom(): java.util.Random

    override fun nextBits(bitCount: Int): Int =
        if (bitCount == 0) 0 else currentRandom().nextInt() ushr (32 - bitCount)

    override fun nextInt(): Int = currentRandom().nextInt()
}
