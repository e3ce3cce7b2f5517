package com.cn.oblenex.qqq.other.vip.activity

import android.content.Context
import android.widget.RadioGroup
import androidx.viewpager2.widget.ViewPager2
import com.cn.oblenex.qqq.other.vip.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testing.AppRule
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val app = AppRule()

    @Test
    fun firstStartAsksConsentThenTabsSwitch() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        idleUntil(3000) { false }
        val pager = activity.findViewById<ViewPager2>(R.id.viewPager)
        activity.findViewById<RadioGroup>(R.id.rg).check(R.id.nav_home)
        assertEquals(1, pager.currentItem)
        idleUntil(3000) { false }
        activity.findViewById<RadioGroup>(R.id.rg).check(R.id.nav_mine)
        assertEquals(2, pager.currentItem)
        idleUntil(3000) { false }
        println(activity.getSharedPreferences("cf", Context.MODE_PRIVATE).all)
    }
}
