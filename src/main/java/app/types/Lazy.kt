/*
 * Declares a read-only, covariant value property, which LazyValue implements.
 */
package app.types

interface Lazy<out T> {
    val value: T
}
