/*
 * Keeps the feed in records, which the VideoFeedAdapter reads directly, and in page, the next page
 * to request. A refresh resets page to 1 and replaces records; any other load appends. The
 * header's search entry jumps the parent's pager to its second page, and back presses go to the
 * adapter.
 */
package app.video.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionRunner
import app.search.VideoFeedAdapter
import com.dralarel.qwq.video.v.sdk.CustomLinearLayoutManager
import com.dralarel.qwq.video.v.sdk.api.APIManager
import com.dralarel.qwq.video.v.sdk.api.Video
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** The home feed: rows of videos loaded page by page, with a search entry in its header. */
class RecommendVideoFragment : BaseFragment(), VideoPanel.Host {
    private val records = mutableListOf<Video.Record>()
    private var page = 1
    private lateinit var adapter: VideoFeedAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_recommend, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The pager belongs to the parent fragment's view, so this page must live inside a
        // fragment whose view has that pager.
        val pager = requireParentFragment().requireView().findViewById<AutoHeightViewPager>(R.id.pager)
        view.findViewById<View>(R.id.search_entry).setOnClickListener { pager.setCurrentItem(1, false) }
        val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refresh)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        val layoutManager = CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        adapter = VideoFeedAdapter(
            context, this, refreshLayout, "", true, 1, view.findViewById<LinearLayout>(R.id.header),
            pager, recyclerView, layoutManager, records
        )
        recyclerView.adapter = adapter
        refreshLayout.setOnRefreshListener { refresh(true, false) }
        refreshLayout.setOnLoadMoreListener(ActionRunner(this, 1))
        refresh(true, false)
    }

    override fun onBackPressed(): Boolean = adapter.onBackPressed()

    /**
     * Each call asks for ROWS records of page; refresh alone decides whether they replace or
     * extend the list.
     */
    override fun refresh(refresh: Boolean, loadMore: Boolean) {
        if (refresh) page = 1
        APIManager(requireContext()).video(page, ROWS, "", "", object : APIManager.Result<Video> {
            override fun success(data: Video) {
                // A response that arrives after the view is gone changes nothing, not even page.
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refresh) ?: return
                if (refresh) records.clear()
                val start = records.size
                records.addAll(data.records!!)
                // page advances only on success, so after an error the same page is requested
                // again.
                page++
                if (refresh) adapter.notifyDataSetChanged() else adapter.notifyItemRangeInserted(start, records.size - start)
                // Both indicators are ended, whichever one started the request.
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore()
            }

            override fun error() {
                view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.apply {
                    // false marks the refresh or load as failed.
                    finishRefresh(false)
                    finishLoadMore(false)
                }
            }
        })
    }

    private companion object {
        const val ROWS = 10
    }
}
