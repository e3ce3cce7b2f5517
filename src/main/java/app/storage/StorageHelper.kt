package app.storage

/** Marks the app's storage helpers, of which AppUtils is one. */
interface StorageHelper
