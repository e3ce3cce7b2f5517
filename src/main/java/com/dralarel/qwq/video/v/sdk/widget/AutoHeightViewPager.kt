/*
 * A ViewPager whose touch handling can be switched off and whose height follows a single measured
 * child. With swiping disabled, both touch hooks return false, so the pager neither intercepts nor
 * consumes gestures. In onMeasure, the normal ViewPager pass runs first. Then the child at the
 * index equal to currentItem is measured with the pager's own specs, and the height mode decides
 * the final height.
 */
package com.dralarel.qwq.video.v.sdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.math.min

class AutoHeightViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {
    private var swipeEnabled = true

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) super.onInterceptTouchEvent(ev) else swipeEnabled
    }

    // Sizes the pager to the height of the current page unless the height is exact.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val child = getChildAt(currentItem)
        val htmlContentHeight = child?.let { currentChild ->
            currentChild.measure(widthMeasureSpec, heightMeasureSpec)
            currentChild.measuredHeight
        } ?: 0
        val measuredWidth = measuredWidth
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val htmlHeight = MeasureSpec.getSize(heightMeasureSpec)
        val resultHeight = when (mode) {
            MeasureSpec.EXACTLY -> htmlHeight
            // Suppose AT_MOST is 500. A child 320 tall gives 320, and a child 700 tall is cut to
            // 500. With UNSPECIFIED the child's height is used as is, or 0 when there is no child
            // at that index.
            MeasureSpec.AT_MOST -> min(htmlContentHeight, htmlHeight)
            else -> htmlContentHeight
        }
        setMeasuredDimension(measuredWidth, resultHeight)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (swipeEnabled) super.onTouchEvent(ev) else swipeEnabled
    }
}
