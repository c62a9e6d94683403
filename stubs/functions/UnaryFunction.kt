// Stand-in for Kotlin's Function1 under its renamed name: the same one-argument function type.
package functions

typealias UnaryFunction = (Any?) -> Any?
