/*
 * Defines an open ClassCastException subtype that is built with a message.
 */
package app.types

open class CastFailureException(message: String) : ClassCastException(message)
