/*
 * Holds two values in a serializable data class whose text form is (first, second).
 */
package app.types

import java.io.Serializable

data class Pair<out A, out B>(val first: A, val second: B) : Serializable {
    override fun toString(): String = "($first, $second)"
}
