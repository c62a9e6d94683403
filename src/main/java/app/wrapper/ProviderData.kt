package app.wrapper

import java.util.Random

/** Per-thread value; kind 7 gives each thread its own Random. */
class ProviderData(private val kind: Int) : ThreadLocal<Any?>() {
    override fun initialValue(): Any? = if (kind == 7) Random() else null
}
