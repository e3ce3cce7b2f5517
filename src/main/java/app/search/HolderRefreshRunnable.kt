/*
 * Clears every pending callback and message on the main-thread handler, then has the host adapter
 * check this holder's visibility.
 */
package app.search

import androidx.recyclerview.widget.RecyclerView
import app.handler.MainThreadHandler

class HolderRefreshRunnable(
    private val host: VideoFeedAdapter,
    private val holder: RecyclerView.ViewHolder
) : Runnable {

    override fun run() {
        MainThreadHandler.get().removeCallbacksAndMessages(null)
        host.checkVisibility(this.holder)
    }
}
