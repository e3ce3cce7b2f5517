/*
 * Sends every touch on the layout to one GestureDetector, whose listener turns confirmed single
 * taps and double taps into OnTapListener calls. A double tap first adds a fading heart image at
 * the touch point. Taps are still detected, and hearts still shown, while likeListener is null.
 */
package com.dralarel.qwq.video.client.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.RelativeLayout

/**
 * A layout that tells its OnTapListener of single and double taps. A double tap also shows a heart
 * where it landed, for HEART_MILLIS.
 */
class MyHeartRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    interface OnTapListener {
        fun onSingleTap()
        fun onDoubleTap()
    }

    var likeListener: OnTapListener? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event makes onTouchEvent return true for ACTION_DOWN; without it the
        // layout would not get the rest of the gesture and no tap would be seen.
        override fun onDown(e: MotionEvent): Boolean = true

        // Fires only after the double-tap timeout passes with no second tap, so a double tap never
        // also reports a single tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            likeListener?.onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            showHeart(e.x, e.y)
            likeListener?.onDoubleTap()
            return true
        }
    })

    private fun showHeart(x: Float, y: Float) {
        // 64 dp in pixels, e.g. 128 px at density 2.
        val size = (64 * resources.displayMetrics.density).toInt()
        val heart = ImageView(context).apply { setImageResource(com.dralarel.qwq.video.client.sdk.view.R.drawable.ic_heart) }
        addView(heart, LayoutParams(size, size))
        // Offsets by half the size so the heart is centred on the tap: a tap at (300, 400) with
        // size 128 puts its corner at (236, 336).
        heart.x = x - size / 2f
        heart.y = y - size / 2f
        // Each double tap adds its own view, and the end action removes it after the fade so
        // repeated taps leave no views behind.
        heart.animate().alpha(0f).setDuration(HEART_MILLIS).withEndAction { removeView(heart) }.start()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = detector.onTouchEvent(event)

    companion object {
        const val HEART_MILLIS = 800L
    }
}
