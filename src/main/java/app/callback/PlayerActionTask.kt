/*
 * Bridges a PlayerActivity load-more gesture and ExoPlayer analytics events through one object
 * whose target and argument change meaning with the call. In onLoadMore, target is the
 * PlayerActivity and argument the text passed to loadVideos; in invoke, target is the EventTime
 * and kind picks the callback.
 */
package app.callback

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.dralarel.qwq.video.v.sdk.PlayerActivity

class PlayerActionTask(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val kind: Int
) : ListenerSet.Event<AnalyticsListener>, OnLoadMoreListener {
    /**
     * onLoadMore ignores kind and the layout; a target or argument of another type throws
     * ClassCastException.
     */
    override fun onLoadMore(layout: RefreshLayout) {
        val activity = target as PlayerActivity
        val text = argument as String
        activity.loadVideos(true, text, null)
    }

    override fun invoke(listener: AnalyticsListener) {
        // Kind 0 needs a Format argument and reports it as the video input format through both calls.
        // Other kinds need a String.
        when (kind) {
            0 -> {
                val eventTime = target as AnalyticsListener.EventTime
                val format = argument as Format
                listener.onVideoInputFormatChanged(eventTime, format)
                listener.onVideoInputFormatChanged(eventTime, format, null)
            }
            else -> {
                val eventTime = target as AnalyticsListener.EventTime
                val text = argument as String
                listener.onVideoDecoderReleased(eventTime, text)
            }
        }
    }
}
