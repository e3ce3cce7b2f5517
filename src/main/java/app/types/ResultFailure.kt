/*
 * Wraps a thrown exception as a serializable value whose equality, hash and text all come from
 * that exception.
 */
package app.types

import java.io.Serializable

class ResultFailure(@JvmField val exception: Throwable) : Serializable {
    override fun equals(other: Any?): Boolean = other is ResultFailure && exception == other.exception
    override fun hashCode(): Int = exception.hashCode()
    override fun toString(): String = "Failure($exception)"
}
