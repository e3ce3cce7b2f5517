/*
 * Lays children left to right and wraps to a new row when the next child, margins included, would
 * pass the width. onMeasure sums the row heights and takes the widest row as the content size.
 * onLayout regroups the children into rows and rowHeights using the laid-out width, then places
 * each row below the one before it. Both passes cast to MarginLayoutParams, which both generate
 * methods supply.
 */
package com.dralarel.qwq.video.v.sdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

class ZFlowLayout(context: Context?, attrs: AttributeSet?) : android.view.ViewGroup(context, attrs, 0) {
    /**
     * Rebuilt on every onLayout; entry i of rows matches entry i of rowHeights.
     */
    private val rows = mutableListOf<MutableList<View>>()
    private val rowHeights = mutableListOf<Int>()

    override fun generateLayoutParams(attrs: AttributeSet): android.view.ViewGroup.LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    // A child added in code without params gets margin params too.
    override fun generateDefaultLayoutParams(): android.view.ViewGroup.LayoutParams =
        MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    /**
     * Take widthSize 300 and children 120x40, 120x50 and 100x30, margins included. The first two
     * fit (240). The third would make 340, so it wraps: width becomes 240, height 50, and a new
     * row of 100x30 begins. The last child then closes that row, giving 240x80.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val count = childCount
        var lineWidth = 0
        var lineHeight = 0
        var width = 0
        var height = 0
        for (i in 0 until count) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
            val childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
            // If the first child is wider than widthSize, this branch closes an empty row of
            // height 0, and the child starts its own row.
            if (lineWidth + childWidth > widthSize) {
                width = max(width, lineWidth)
                height += lineHeight
                lineWidth = childWidth
                lineHeight = childHeight
            } else {
                lineWidth += childWidth
                lineHeight = max(lineHeight, childHeight)
            }
            // The last child closes the final row. With no children, width and height stay 0.
            if (i == count - 1) {
                width = max(width, lineWidth)
                height += lineHeight
            }
        }
        // Only EXACTLY takes the spec size; AT_MOST gets the content size without capping it.
        setMeasuredDimension(
            if (widthMode == MeasureSpec.EXACTLY) widthSize else width,
            if (heightMode == MeasureSpec.EXACTLY) heightSize else height
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        rows.clear()
        rowHeights.clear()
        val width = width
        var lineWidth = 0
        var lineHeight = 0
        var lineViews = mutableListOf<View>()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val lp = child.layoutParams as MarginLayoutParams
            val childWidth = child.getMeasuredWidth()
            val childHeight = child.getMeasuredHeight()
            // Uses the same wrap test as onMeasure but against the laid-out width.
            if (lineWidth + childWidth + lp.leftMargin + lp.rightMargin > width) {
                rowHeights.add(lineHeight)
                rows.add(lineViews)
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin
                lineViews = mutableListOf()
                lineWidth = 0
            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin
            lineHeight = max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin)
            lineViews.add(child)
        }
        // The open row is added after the loop, so with no children rows holds one empty list.
        rowHeights.add(lineHeight)
        rows.add(lineViews)
        var left = 0
        var top = 0
        for (i in rows.indices) {
            lineViews = rows[i]
            lineHeight = rowHeights[i]
            var index = lineViews.size
            for (j in 0 until index) {
                val child = lineViews[j]
                // GONE children are skipped here without advancing left.
                if (child.visibility != View.GONE) {
                    val lp = child.layoutParams as MarginLayoutParams
                    val childLeft = left + lp.leftMargin
                    val childTop = top + lp.topMargin
                    val childRight = childLeft + child.getMeasuredWidth()
                    val childBottom = childTop + child.getMeasuredHeight()
                    child.layout(childLeft, childTop, childRight, childBottom)
                    left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin
                }
            }
            // Each row starts at the left edge, one row height lower than the last.
            left = 0
            top += lineHeight
        }
    }
}
