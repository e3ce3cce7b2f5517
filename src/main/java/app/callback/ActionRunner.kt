/*
 * Acts as one of two callbacks depending on use: on load-more it either refreshes a
 * VideoPanel.Host (kind 1) or hands the layout to SearchFragment.handleResult, and as a
 * ListenerSet event it reports a seek start.
 */
package app.callback

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.util.ListenerSet
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import app.video.ui.SearchFragment
import app.video.ui.VideoPanel

class ActionRunner(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) : ListenerSet.Event<AnalyticsListener>, OnLoadMoreListener {
    override fun onLoadMore(layout: RefreshLayout) {
        when (kind) {
            1 -> (target as VideoPanel.Host).refresh(false, true)
            else -> SearchFragment.handleResult(target as SearchFragment, layout)
        }
    }

    override fun invoke(listener: AnalyticsListener) {
        // invoke ignores kind, so target must be an EventTime here; any other type throws
        // ClassCastException.
        val eventTime = target as AnalyticsListener.EventTime
        listener.onSeekStarted(eventTime)
    }
}
