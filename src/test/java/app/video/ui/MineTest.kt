/*
 * Drives the mine tab's VideoPagerFragment under Robolectric. Item 0 is the home page with
 * entries, items 1 to 4 are the history, collection, download and local-wallpaper lists, and items
 * 5 and 6 are player pages: rows of small videos open in 6 and the rest in 5. open saves lists
 * before the activity starts and sets pager and activity, so each test calls it first, or builds
 * the activity itself. The tests check titles, edit-mode selection, deletion against what AppUtils
 * saved, file removal, and that handleBack returns to the list a player was opened from.
 */
package app.video.ui

import android.app.WallpaperManager
import android.content.Context
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.storage.AppUtils
import com.cn.oblenex.qqq.other.vip.R
import com.cn.oblenex.qqq.other.vip.activity.MainActivity
import com.dralarel.qwq.video.v.sdk.widget.AutoHeightViewPager
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.AppRule
import testing.idleUntil
import testing.record
import testing.saved
import testing.startAgreed
import org.robolectric.Robolectric
import android.widget.ImageView
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MineTest {
    @get:Rule
    val app = AppRule()
    /**
     * Set by open, or by the recreation test after recreate.
     */
    private lateinit var pager: VideoPagerFragment
    private lateinit var activity: MainActivity

    /** Saves three records under each key (the second a small video) and opens the mine tab. */
    private fun open(vararg keys: String) {
        val context = RuntimeEnvironment.getApplication()
        // Three records with ids 1 to 3 (titles t1 to t3). Only record 2 is small, and each points
        // to its own file in filesDir, e.g. 2.mp4.
        val records = (1..3).map { record(it, app.server).apply { isSmall = it == 2; localUri = File(context.filesDir, "$it.mp4").path } }
        // Real files, so download deletion can be checked by their existence.
        records.forEach { File(it.localUri!!).writeText("v") }
        // The same three records go under every given key, so one open can fill several lists.
        keys.forEach { AppUtils.saveList(context, it, records) }
        activity = startAgreed()
        activity.findViewById<RadioGroup>(R.id.rg).check(R.id.nav_mine)
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is VideoPagerFragment && it.view != null } })
        pager = activity.supportFragmentManager.fragments.filterIsInstance<VideoPagerFragment>().single()
        // Every page needs a view, since page() uses requireView, which throws otherwise.
        assertTrue(idleUntil { pager.pages.all { (it as Fragment).view != null } })
    }

    private fun page(index: Int) = (pager.pages[index] as Fragment).requireView()
    /**
     * The inner pager's item, distinct from the activity's ViewPager2.
     */
    private fun current() = pager.requireView().findViewById<AutoHeightViewPager>(R.id.view_pager).currentItem
    private fun click(view: View, id: Int) = view.findViewById<View>(id).performClick()
    /**
     * Waits until the row is attached, since getChildAt sees only laid-out children.
     */
    private fun row(list: RecyclerView, index: Int): View {
        assertTrue(idleUntil { list.childCount > index })
        return list.getChildAt(index)
    }

    @Test
    fun entriesOpenEachPageAndBackReturnsHome() {
        open("videoHistory")
        val home = page(0)
        // History, download and local each have their own back button id, and each back returns
        // the inner pager to item 0.
        for ((entry, index, back) in listOf(Triple(R.id.entry_history, 1, R.id.return_arrow), Triple(R.id.entry_download, 3, R.id.iv_back),
                Triple(R.id.entry_local, 4, R.id.iv_back))) {
            click(home, entry)
            assertEquals(index, current())
            click(page(index), back)
            assertEquals(0, current())
        }
        click(home, R.id.entry_collection)
        assertEquals(2, current())
        // The collection page's back leaves the mine pages instead: the activity's ViewPager2 is
        // expected at item 0.
        click(page(2), R.id.back)
        assertEquals(0, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }

    @Test
    fun historyEditsSelectsDeletesAndOpensRows() {
        open("videoHistory")
        click(page(0), R.id.entry_history)
        val view = page(1)
        val list = view.findViewById<RecyclerView>(R.id.recycler)
        assertEquals("t1", row(list, 0).findViewById<TextView>(R.id.title).text.toString())
        click(view, R.id.edit)
        // Edit mode shows the select bar, and rows show check icons only after they rebind.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.select).visibility)
        assertTrue("rows show their check icons", idleUntil { row(list, 0).findViewById<View>(R.id.check).visibility == View.VISIBLE })
        click(row(list, 0), R.id.check)
        // Delete becomes enabled once one row is selected; deleting row 0 leaves records 2 and 3
        // saved.
        assertTrue(view.findViewById<TextView>(R.id.delete).isEnabled)
        click(view, R.id.delete)
        assertEquals(listOf("2", "3"), saved(activity, "videoHistory"))
        click(view, R.id.edit)
        click(view, R.id.select_all)
        // Once every row is selected, the select-all button shows the label the test expects;
        // deleting then empties the saved list.
        assertEquals("取消全选", view.findViewById<TextView>(R.id.select_all).text.toString())
        click(view, R.id.delete)
        assertEquals(emptyList<String>(), saved(activity, "videoHistory"))
    }

    @Test
    fun historyRowsOpenInThePlayerPages() {
        open("videoHistory")
        click(page(0), R.id.entry_history)
        val list = page(1).findViewById<RecyclerView>(R.id.recycler)
        row(list, 0).performClick()
        // Row 0 (record 1, not small) opens in item 5; row 1 (record 2, small) opens in item 6.
        assertEquals(5, current())
        assertEquals("t1", page(5).findViewById<TextView>(R.id.title).text.toString())
        pager.handleBack()
        // handleBack goes back to the history list, not to the home page.
        assertEquals(1, current())
        row(list, 1).performClick()
        assertEquals(6, current())
        // The player plays the record's localUri, so the media URI ends with the saved file name.
        assertTrue(page(6).findViewById<PlayerView>(R.id.playerView).player!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/2.mp4"))
        pager.handleBack()
        assertEquals(1, current())
    }

    @Test
    fun collectionEditsSelectsAllDeletesAndOpensRows() {
        open("collection")
        click(page(0), R.id.entry_collection)
        val view = page(2)
        val list = view.findViewById<RecyclerView>(R.id.recycler)
        // Row 2 is record 3, not small, so it opens in item 5 titled t3.
        row(list, 2).performClick()
        assertEquals(5, current())
        assertEquals("t3", page(5).findViewById<TextView>(R.id.title).text.toString())
        pager.handleBack()
        assertEquals(2, current())
        click(view, R.id.edit)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.selection).visibility)
        click(row(list, 1), R.id.selectIcon)
        // Finish commits the deletion of the selected rows: deselecting nothing else, removing row
        // 1 leaves records 1 and 3.
        click(view, R.id.finish)
        assertEquals(listOf("1", "3"), saved(activity, "collection"))
        click(view, R.id.edit)
        click(view, R.id.select_all)
        click(view, R.id.finish)
        assertEquals(emptyList<String>(), saved(activity, "collection"))
    }

    @Test
    fun downloadsEditSelectDeleteTheirFilesAndOpenRows() {
        open("download")
        click(page(0), R.id.entry_download)
        val view = page(3)
        val list = view.findViewById<RecyclerView>(R.id.dl_recycler_view)
        // Row 1 is the small record, so it opens in item 6.
        row(list, 1).performClick()
        assertEquals(6, current())
        pager.handleBack()
        assertEquals(3, current())
        click(view, R.id.tv_edit)
        // Edit mode changes the button label and shows the bottom bar.
        assertEquals("退出", view.findViewById<TextView>(R.id.tv_edit).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.linear_bottom).visibility)
        click(row(list, 0), R.id.short_checkimg)
        click(view, R.id.delete)
        assertEquals(listOf("2", "3"), saved(activity, "download"))
        // Deleting a download also removes its local file.
        assertFalse(File(activity.filesDir, "1.mp4").exists())
        // After a delete the page leaves edit mode and the label returns.
        assertEquals("编辑", view.findViewById<TextView>(R.id.tv_edit).text.toString())
        click(view, R.id.tv_edit)
        click(view, R.id.checkall)
        click(view, R.id.delete)
        assertEquals(emptyList<String>(), saved(activity, "download"))
        assertFalse(File(activity.filesDir, "3.mp4").exists())
    }

    @Test
    fun localWallpaperBecomesTheLiveWallpaperAgain() {
        open("videoWallpaper")
        click(page(0), R.id.entry_local)
        // Row 1 is record 2, so its local path becomes the wallpaper path.
        row(page(4).findViewById(R.id.recycler), 1).performClick()
        val prefs = activity.getSharedPreferences("cf", Context.MODE_PRIVATE)
        assertEquals(File(activity.filesDir, "2.mp4").path, prefs.getString("k_wallpaper_path", null))
        // The page then starts the system's live-wallpaper change screen, which the shadow records
        // as the next started activity.
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity.application).nextStartedActivity.action)
    }

    /** Rebinds the rows of list and returns the drawable the check icon of row 0 shows then. */
    private fun iconAfterRebind(list: RecyclerView, icon: Int): Int {
        // A payload change rebinds row 0 in place, so the icon shows what the adapter's data says
        // and not what the click set on the view.
        list.adapter!!.notifyItemChanged(0, "rebind")
        // The condition never holds, so the full 300 ms pass before reading the icon.
        idleUntil(300) { false }
        return shadowOf(row(list, 0).findViewById<ImageView>(icon).drawable).createdFromResId
    }

    @Test
    fun checkIconsFollowTheSelectionThatDeletesAfterARebind() {
        open("videoHistory", "collection", "download")
        click(page(0), R.id.entry_history)
        val history = page(1).findViewById<RecyclerView>(R.id.recycler)
        click(page(1), R.id.edit)
        click(row(history, 0), R.id.check)
        // A selected history row rebinds as checked.
        assertEquals(R.drawable.checked, iconAfterRebind(history, R.id.check))

        pager.handleBack()
        click(page(0), R.id.entry_collection)
        val collection = page(2).findViewById<RecyclerView>(R.id.recycler)
        click(page(2), R.id.edit)
        click(row(collection, 0), R.id.selectIcon)
        // A selected collection row rebinds as checkoutbox.
        assertEquals(R.drawable.checkoutbox, iconAfterRebind(collection, R.id.selectIcon))

        pager.handleBack()
        click(page(0), R.id.entry_download)
        val downloads = page(3).findViewById<RecyclerView>(R.id.dl_recycler_view)
        click(page(3), R.id.tv_edit)
        click(page(3), R.id.checkall)
        // After select all, this click deselects row 0. The rebound icon must be ic_check, and
        // delete then removes records 2 and 3, keeping only record 1.
        click(row(downloads, 0), R.id.short_checkimg)
        assertEquals(R.drawable.ic_check, iconAfterRebind(downloads, R.id.short_checkimg))
        click(page(3), R.id.delete)
        assertEquals(listOf("1"), saved(activity, "download"))
    }

    @Test
    fun historyAndCollectionShowWhatIsSavedWhenShownAgain() {
        open("videoHistory")
        // Both lists are replaced after the pages were built with three rows each.
        AppUtils.saveList(activity, "videoHistory", listOf(record(9, app.server)))
        AppUtils.saveList(activity, "collection", listOf(record(9, app.server)))
        (pager.pages[1] as HistoryFragment).onHiddenChanged(false)
        (pager.pages[2] as VideoCollectionFragment).userVisibleHint = true
        for (index in 1..2) {
            val list = page(index).findViewById<RecyclerView>(R.id.recycler)
            assertTrue(idleUntil { list.childCount == 1 })
            assertEquals("t9", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())
        }
    }

    @Test
    fun afterARecreationTheHomePageShowsAndOpensItsPages() {
        // Written before setup, so the first start already reads the flag.
        RuntimeEnvironment.getApplication().getSharedPreferences("cf", Context.MODE_PRIVATE).edit().putBoolean("agree", true).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().findViewById<RadioGroup>(R.id.rg).check(R.id.nav_mine)
        // The condition never holds, so this idles the full second before recreate.
        idleUntil(1000) { false }
        controller.recreate()
        activity = controller.get()
        assertTrue(idleUntil { activity.supportFragmentManager.fragments.any { it is VideoPagerFragment && it.view != null } })
        pager = activity.supportFragmentManager.fragments.filterIsInstance<VideoPagerFragment>().single()
        assertTrue(idleUntil { pager.pages.all { (it as Fragment).view != null } })
        // After recreation the home page is visible, and its entries and handleBack still move the
        // inner pager.
        assertEquals(View.VISIBLE, page(0).visibility)
        click(page(0), R.id.entry_history)
        assertEquals(1, current())
        pager.handleBack()
        assertEquals(0, current())
    }
}
