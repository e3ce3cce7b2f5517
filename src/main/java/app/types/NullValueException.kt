/*
 * Defines an open NullPointerException subtype, built with or without a message.
 */
package app.types

open class NullValueException : NullPointerException {
    constructor() : super()
    constructor(message: String) : super(message)
}
