package app.functions

/** Supplies a value on demand. */
interface SocketSupplier {
    fun invoke(): Any
}
