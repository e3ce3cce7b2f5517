/*
 * Feeds MyHeartRelativeLayout synthetic touches and records in taps which OnTapListener callback
 * fires. A lone tap is reported as single only after the looper has run for a while. The second of
 * two taps 120 ms apart is reported as a double at once and adds one ImageView heart, which later
 * removes itself.
 */
package com.dralarel.qwq.video.client.sdk.view

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class MyHeartRelativeLayoutTest {
    private val taps = mutableListOf<String>()
    private val layout = MyHeartRelativeLayout(Robolectric.buildActivity(android.app.Activity::class.java).setup().get()).apply {
        likeListener = object : MyHeartRelativeLayout.OnTapListener {
            override fun onSingleTap() { taps.add("single") }
            override fun onDoubleTap() { taps.add("double") }
        }
    }

    /**
     * Sends a DOWN at the given uptime and an UP 50 ms later, both at (40, 40), so each tap is
     * short and lands inside the layout.
     */
    private fun tap(at: Long) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(at, at + if (action == MotionEvent.ACTION_UP) 50 else 0, action, 40f, 40f, 0))
        }
    }

    @Test
    fun oneTapIsSingleTwoQuickTapsAreDoubleAndShowAHeart() {
        val now = SystemClock.uptimeMillis()
        tap(now)
        idleUntil(1000) { taps.isNotEmpty() }
        assertEquals(listOf("single"), taps)
        taps.clear()
        val later = SystemClock.uptimeMillis()
        tap(later)
        // The second DOWN comes 120 ms after the first, close enough that the layout reports one
        // double and no single for either tap.
        tap(later + 120)
        assertEquals(listOf("double"), taps)
        assertEquals(1, layout.childCount)
        assertEquals(true, layout.getChildAt(0) is ImageView)
        // The heart view must be gone within two seconds, and no late single tap may follow it.
        idleUntil(2000) { layout.childCount == 0 }
        assertEquals("the heart goes again", 0, layout.childCount)
        assertEquals(listOf("double"), taps)
    }
}
