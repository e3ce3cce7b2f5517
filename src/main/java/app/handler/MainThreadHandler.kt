/*
 * Gives every caller the same Handler bound to the main looper. Work posted from any thread
 * therefore runs on the UI thread, in the order it was posted.
 */
package app.handler

import android.os.Handler
import android.os.Looper

/** The one main-looper Handler that the screens share. */
object MainThreadHandler {
    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun get(): Handler = handler

    /** Runs action on the main thread after delayMillis. */
    @JvmStatic
    fun postDelayed(action: () -> Unit, delayMillis: Long) {
        handler.postDelayed(action, delayMillis)
    }
}
