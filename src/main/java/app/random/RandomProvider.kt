/*
 * Supplies currentRandom by casting whatever randomHolder returns to Random, so any other value
 * throws.
 */
package app.random

import app.wrapper.ProviderData
import java.util.Random

internal class RandomProvider : RandomSource() {

    private val randomHolder = ProviderData(7)

    override fun currentRandom(): Random {
        return randomHolder.get() as Random
    }

}
