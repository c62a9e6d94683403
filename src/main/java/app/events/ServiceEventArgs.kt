package app.events

/** Log parameters for a discovery message: the service first, then any extra values. */
object ServiceEventArgs {
    @JvmStatic
    fun argsFor(service: Any, vararg extra: Any): List<Any> = listOf(service, *extra)
}
