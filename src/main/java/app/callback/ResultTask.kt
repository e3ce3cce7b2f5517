/*
 * Serves both as a load-more listener for a VideoFragment and as a ListenerSet event that forwards
 * one ExoPlayer analytics callback chosen by kind. In onLoadMore, target is the fragment and
 * argument the text handed to loadPage. In invoke, target is always the EventTime and argument the
 * payload for that callback. Each instance is fixed to one action, so the same event object can be
 * invoked once per registered listener.
 */
package app.callback

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import app.video.ui.VideoFragment

class ResultTask(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val kind: Int
) : ListenerSet.Event<AnalyticsListener>, OnLoadMoreListener {
    override fun onLoadMore(layout: RefreshLayout) {
        val fragment = target as VideoFragment
        val text = argument as String
        // kind and the layout play no part when loading more.
        fragment.loadPage(true, text, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(listener: AnalyticsListener) {
        // The argument type depends on kind: 0 Exception, 1 List, 2 Format, 3 PlaybackParameters,
        // otherwise Player.Commands. A mismatch throws ClassCastException.
        when (kind) {
            0 -> {
                val eventTime = target as AnalyticsListener.EventTime
                val error = argument as Exception
                listener.onAudioSinkError(eventTime, error)
            }
            1 -> {
                val eventTime = target as AnalyticsListener.EventTime
                // This cast is unchecked, so element types in the list are not verified here.
                val items = argument as List<Nothing>
                listener.onCues(eventTime, items)
            }
            2 -> {
                val eventTime = target as AnalyticsListener.EventTime
                val format = argument as Format
                // These are the same two calls as PlayerActionTask kind 0, but for the audio input
                // format.
                listener.onAudioInputFormatChanged(eventTime, format)
                listener.onAudioInputFormatChanged(eventTime, format, null)
            }
            3 -> {
                val eventTime = target as AnalyticsListener.EventTime
                val value = argument as PlaybackParameters
                listener.onPlaybackParametersChanged(eventTime, value)
            }
            else -> {
                // Any kind above 3, and any negative kind, reaches this branch.
                val eventTime = target as AnalyticsListener.EventTime
                val value = argument as Player.Commands
                listener.onAvailableCommandsChanged(eventTime, value)
            }
        }
    }
}
