/*
 * Drives the search page inside the home tab's feed under Robolectric against the AppRule server.
 * The first test covers the hot-word and history placeholder, clearing history, typed and empty
 * searches and opening a result in the player page. The second repeats a search after the activity
 * is recreated. The last checks ZFlowLayout measuring on its own. Search history lives as a JSON
 * string array under searchHistory in the cf preferences, and the feed's inner pager holds the
 * search page at item 1 and the player page at item 2.
 */
package app.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.video.ui.FeedVideoFragment
import app.video.ui.SearchFragment
import app.video.ui.VideoFragment
import com.cn.oblenex.qqq.other.vip.R
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import com.dralarel.qwq.video.v.sdk.widget.ZFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.AppRule
import testing.idleUntil
import testing.startAgreed
import com.cn.oblenex.qqq.other.vip.activity.MainActivity
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @get:Rule
    val app = AppRule()

    /**
     * Returns the raw JSON text, or [] when the key has never been written.
     */
    private fun history() = RuntimeEnvironment.getApplication().getSharedPreferences("cf", 0).getString("searchHistory", "[]")

    @Test
    fun hotWordsHistorySearchAndOpeningAResult() {
        // Seeds one history entry before the activity starts, so the history section is visible
        // and holds one chip.
        RuntimeEnvironment.getApplication().getSharedPreferences("cf", 0).edit().putString("searchHistory", "[\"车模\"]").commit()
        val activity = startAgreed()
        activity.findViewById<RadioGroup>(R.id.rg).check(R.id.nav_home)
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is FeedVideoFragment && it.view != null } })
        val feed = activity.supportFragmentManager.fragments.filterIsInstance<FeedVideoFragment>().single()
        val pager = feed.requireView().findViewById<AutoHeightViewPager>(R.id.pager)
        // Every child page needs a view, since the search and player views are read right after
        // the clicks below.
        assertTrue(idleUntil { feed.childFragmentManager.fragments.all { it.view != null } })
        feed.requireView().findViewById<View>(R.id.search_entry).performClick()
        assertEquals(1, pager.currentItem)
        val search = feed.childFragmentManager.fragments.filterIsInstance<SearchFragment>().single().requireView()
        val list = search.findViewById<RecyclerView>(R.id.recycler)
        // Before any search the list holds a single item, the placeholder with hot words and
        // history.
        assertTrue(idleUntil { list.childCount == 1 })
        // Eleven hot-word views from the server's answer.
        assertEquals(11, list.getChildAt(0).findViewById<ZFlowLayout>(R.id.flowLayout).childCount)
        val historyLayout = list.getChildAt(0).findViewById<View>(R.id.historyLayout)
        assertEquals(View.VISIBLE, historyLayout.visibility)
        // a rebound placeholder shows each hot word and history entry once
        list.adapter!!.notifyItemChanged(0, "rebind")
        // The condition never holds, so the full 500 ms pass and the rebind completes before
        // counting.
        idleUntil(500) { false }
        // The counts must match the first bind; a rebind that added views without clearing the old
        // ones would show 22 hot words and 2 history chips.
        assertEquals(11, list.getChildAt(0).findViewById<ZFlowLayout>(R.id.flowLayout).childCount)
        assertEquals(1, list.getChildAt(0).findViewById<ZFlowLayout>(R.id.historyFlowLayout).childCount)
        // Clearing writes an empty array and hides the section at once.
        list.getChildAt(0).findViewById<View>(R.id.deleteHistoryBtn).performClick()
        assertEquals("[]", history())
        assertEquals(View.GONE, historyLayout.visibility)

        val input = search.findViewById<EditText>(R.id.search_text)
        input.setText("搞笑")
        // The IME search action starts the query; the results replace the placeholder with 10
        // rows, the first titled with the query text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(idleUntil { list.adapter!!.itemCount == 10 && list.childCount > 1 })
        val first = list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString()
        assertTrue(first.contains("搞笑"))
        input.setText("")
        // An empty search fills the box with the word the app supplies and searches for it. The
        // history then lists the newest word first, ahead of the earlier one.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("小姐姐", input.text.toString())
        assertEquals("[\"小姐姐\",\"搞笑\"]", history())
        // The safe calls allow for a moment with no child while the list reloads.
        assertTrue(idleUntil { list.getChildAt(0)?.findViewById<TextView>(R.id.tv_title)?.text?.contains("小姐姐") == true })

        val title = list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString()
        // Opening a result moves the inner pager to item 2, and the player page shows the row's
        // title.
        list.getChildAt(0).performClick()
        assertEquals(2, pager.currentItem)
        val player = feed.childFragmentManager.fragments.filterIsInstance<VideoFragment>().single().requireView()
        assertEquals(title, player.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun afterARecreationAResultPlaysInTheShownPlayerPageAndBackLeavesIt() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // Written before setup, so the first start already reads the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("cf", 0).edit().putBoolean("agree", true).commit()
        controller.setup().get().findViewById<RadioGroup>(R.id.rg).check(R.id.nav_home)
        // The condition never holds, so this idles the full second and lets the home tab's
        // fragments settle before recreate.
        idleUntil(1000) { false }
        // Recreate destroys the activity and builds a new one, restoring its fragments from saved
        // state.
        controller.recreate()
        val activity = controller.get()
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is FeedVideoFragment && it.view != null } })
        val feed = activity.supportFragmentManager.fragments.filterIsInstance<FeedVideoFragment>().single()
        // Exactly three child pages with views, so the single() lookups below find one search page
        // and one player page.
        assertTrue(idleUntil { feed.childFragmentManager.fragments.size == 3 && feed.childFragmentManager.fragments.all { it.view != null } })
        feed.requireView().findViewById<View>(R.id.search_entry).performClick()
        val search = feed.childFragmentManager.fragments.filterIsInstance<SearchFragment>().single().requireView()
        val input = search.findViewById<EditText>(R.id.search_text)
        input.setText("搞笑")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = search.findViewById<RecyclerView>(R.id.recycler)
        assertTrue(idleUntil { list.childCount > 1 })
        val title = list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString()
        list.getChildAt(0).performClick()
        val player = feed.childFragmentManager.fragments.filterIsInstance<VideoFragment>().single().requireView()
        assertEquals(title, player.findViewById<TextView>(R.id.title).text.toString())
        activity.onBackPressed()
        // Back from the player returns the inner pager to the search page at item 1, instead of
        // leaving the feed.
        assertEquals(1, feed.requireView().findViewById<AutoHeightViewPager>(R.id.pager).currentItem)
    }

    @Test
    fun flowLayoutMeasuresAChildAddedWithoutParams() {
        val layout = ZFlowLayout(RuntimeEnvironment.getApplication(), null)
        layout.addView(TextView(RuntimeEnvironment.getApplication()).apply { text = "车模" })
        layout.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        assertTrue(layout.measuredHeight > 0)
    }
}
