/*
 * Provides a single object whose text form is kotlin.Unit.
 */
package app.types

object UnitValue {
    override fun toString(): String = "kotlin.Unit"
}
