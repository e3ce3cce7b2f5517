package app.types

/** Stored by [LazyValue] until its initializer has run. */
object UninitializedMarker
