/*
 * Covers MainActivity's first-run consent dialog, the path taken when consent is refused, and the
 * bottom RadioGroup driving the ViewPager2 tabs. Back presses step back to the player tab before
 * they finish the activity. The consent tests build the activity directly so that the dialog
 * appears, while the tab test uses startAgreed to skip it. The consent choice is kept under
 * "agree" in the "cf" preferences.
 */
package com.cn.oblenex.qqq.other.vip.activity

import android.content.Context
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ui.AppContextHolder
import com.cn.oblenex.qqq.other.vip.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppRule
import testing.findText
import testing.idleUntil
import testing.startAgreed

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun firstStartAsksConsentAndAgreeResumesThePlayer() {
        // Once setup has run, the style resource reported by the AppContextHolder config must
        // equal a fixed resource id.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(2131099649, AppContextHolder.getInstance().config.styleRes)
        val dialog = ShadowDialog.getLatestDialog()
        // Clicking the button labelled 同意 closes the dialog, stores agree as true and lets the
        // short video list on rv_tiktok fill from the server.
        findText(dialog.window!!.decorView, "同意")!!.performClick()
        assertFalse(dialog.isShowing)
        assertTrue(activity.getSharedPreferences("cf", Context.MODE_PRIVATE).getBoolean("agree", false))
        val list = activity.findViewById<RecyclerView>(R.id.rv_tiktok)
        assertTrue("the player page loads", idleUntil { (list.adapter?.itemCount ?: 0) > 0 })

        // a second start shows no dialog
        ShadowDialog.reset()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun cancellingConsentFinishesTheActivity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "不同意")!!.performClick()
        // Finishing may be posted, so the looper runs for up to a second until isFinishing turns
        // true.
        assertTrue(idleUntil(1000) { activity.isFinishing })
    }

    @Test
    fun radioGroupSwitchesTabsAndBackReturnsToThePlayer() {
        val activity = startAgreed()
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        val group = activity.findViewById<RadioGroup>(R.id.rg)
        // Each tab maps to a fixed pager page: home to 1, mine to 2 and play to 0. Half a second
        // of looping lets each switch settle before the check.
        for ((button, page) in listOf(R.id.nav_home to 1, R.id.nav_mine to 2, R.id.nav_play to 0, R.id.nav_home to 1)) {
            group.check(button)
            idleUntil(500) { false }
            assertEquals(page, pager.currentItem)
        }
        // home tab on its feed page: back goes to the player tab
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        group.check(R.id.nav_mine)
        idleUntil(500) { false }
        // From the mine tab, back also returns to page 0 without finishing, and only a back press
        // on the player tab finishes the activity.
        activity.onBackPressed()
        assertEquals(0, pager.currentItem)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
