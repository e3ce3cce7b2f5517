/*
 * Each entry resets a page of the parent VideoPagerFragment, hides the home page and jumps the
 * parent's pager straight to that page; handleBack only makes the home page visible again. The
 * parent's pages list must hold HistoryFragment, VideoCollectionFragment and DownloadListFragment
 * at 1, 2 and 3, or the casts throw.
 */
package app.video.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.search.ActionClickListener
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager

/** The "mine" home: entries that open history, collection, downloads and the local wallpapers. */
class HomeFragment : BaseFragment() {
    /** Whether the home page shows; the pager hides it while another page is open. */
    var visible = true
        set(value) {
            field = value
            view?.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Applies the stored flag to the new view, because a value set while no view existed
        // changed nothing on screen.
        visible = visible
        view.findViewById<View>(R.id.entry_history).setOnClickListener {
            (pagerFragment().pages[1] as HistoryFragment).initView()
            // false jumps to the page without the scroll animation.
            show(1)
        }
        view.findViewById<View>(R.id.entry_collection).setOnClickListener {
            (pagerFragment().pages[2] as VideoCollectionFragment).enterEditMode()
            show(2)
        }
        view.findViewById<View>(R.id.entry_download).setOnClickListener {
            (pagerFragment().pages[3] as DownloadListFragment).resetEditMode()
            show(3)
        }
        view.findViewById<View>(R.id.entry_local).setOnClickListener(ActionClickListener(this, 2))
    }

    private fun pagerFragment() = parentFragment as VideoPagerFragment

    private fun show(page: Int) {
        // INVISIBLE keeps the home page's space in the layout, unlike GONE.
        visible = false
        pagerFragment().requireView().findViewById<AutoHeightViewPager>(R.id.view_pager).setCurrentItem(page, false)
    }

    /** Back from another page of the pager: the home page shows again. */
    fun handleBack() {
        visible = true
    }
}
