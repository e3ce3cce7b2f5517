/*
 * Defines a RuntimeException that must always be built with a message.
 */
package app.types

class AppRuntimeException : RuntimeException {
    constructor(message: String) : super(message)
}
