/*
 * Wraps LinearLayoutManager with a flag that, while false, makes it report no scrolling in either
 * direction.
 */
package com.dralarel.qwq.video.v.sdk

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A LinearLayoutManager whose scrolling can be switched off. */
class CustomLinearLayoutManager(context: Context?, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    /**
     * Both checks also defer to super, so the flag can only take scrolling away: enabling it never
     * lets a vertical manager scroll horizontally.
     */
    override fun canScrollVertically(): Boolean = scrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = scrollEnabled && super.canScrollHorizontally()
}
