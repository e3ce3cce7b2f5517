/*
 * Holds one results list plus the keyword and page of the current search. search saves the history
 * and loads the first page, which rebuilds the adapter; load-more through handleResult appends the
 * next page of the same keyword. page advances only when a page arrives, so a failed load retries
 * the same page.
 */
package app.video.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionRunner
import app.prefs.PreferenceHelper
import app.search.ActionClickListener
import app.search.SearchAdapter
import com.dralarel.qwq.video.v.sdk.api.APIManager
import com.dralarel.qwq.video.v.sdk.api.Video
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * Search: hot words and the search history while there are no results, the results of a keyword
 * page by page otherwise. A result opens in the feed's player page.
 */
class SearchFragment : BaseFragment() {
    /**
     * Read only when an adapter is built, so set it before the view is created, or before the next
     * search, for an adapter to see it.
     */
    var parent: FeedVideoFragment? = null
    private val results = mutableListOf<Video.Record>()
    private var keyword = ""
    private var page = 1
    private lateinit var adapter: SearchAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.search_back).setOnClickListener(ActionClickListener(this, 1))
        val input = view.findViewById<EditText>(R.id.search_text)
        input.setOnEditorActionListener(SearchEditorListener(this))
        newAdapter(view)
        view.findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(ActionRunner(this, 0))
    }

    /** A fresh adapter, so the rows are made anew with the layout that the results call for. */
    private fun newAdapter(view: View) {
        // Each new adapter gets the same results list, along with the current parent.
        adapter = SearchAdapter(requireContext(), this, parent, view.findViewById(R.id.search_text), results, true, 0, "", false)
        adapter.setRefreshLayout(view.findViewById(R.id.refresh))
        view.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    }

    /** Puts text at the front of the saved history, without duplicates, and shows its first page. */
    fun search(text: String) {
        val type = object : TypeToken<MutableList<String>>() {}.type
        // The history is kept as a JSON array string; the default "[]" gives an empty list.
        val history: MutableList<String> = Gson().fromJson(PreferenceHelper.get(requireContext(), "searchHistory", "[]") as String, type)
        history.remove(text)
        // Moves a repeated term to the front instead of adding it twice: searching b in [a, b, c]
        // saves [b, a, c].
        history.add(0, text)
        PreferenceHelper.put(requireContext(), "searchHistory", Gson().toJson(history))
        keyword = text
        page = 1
        // The network request happens in load; search itself only updates the history and the
        // search state.
        load(true)
    }

    private fun load(first: Boolean) {
        APIManager(requireContext()).video(page, ROWS, keyword, "", object : APIManager.Result<Video> {
            override fun success(data: Video) {
                // A response that arrives after the view is gone is dropped before results or page
                // change.
                val view = view ?: return
                if (first) results.clear()
                results.addAll(data.records!!)
                page++
                if (first) newAdapter(view) else adapter.notifyDataSetChanged()
                val refreshLayout = view.findViewById<SmartRefreshLayout>(R.id.refresh)
                refreshLayout.finishLoadMore()
            }

            override fun error() {
                view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore(false)
            }
        })
    }

    companion object {
        const val ROWS = 10

        /** Load-more of the results: the next page of the same keyword. */
        @JvmStatic
        fun handleResult(fragment: SearchFragment, layout: RefreshLayout) {
            fragment.load(false)
        }
    }
}
