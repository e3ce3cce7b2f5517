package com.cn.oblenex.qqq.other.vip

import android.view.LayoutInflater
import android.widget.RadioGroup
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BuildTest {
    @Test
    fun mainLayoutInflatesByItsPinnedId() {
        val context = RuntimeEnvironment.getApplication()
        val root = LayoutInflater.from(context).inflate(2131558429, null)
        assertNotNull(root.findViewById<ViewPager2>(R.id.viewPager))
        assertNotNull(root.findViewById<RadioGroup>(R.id.rg))
    }
}
