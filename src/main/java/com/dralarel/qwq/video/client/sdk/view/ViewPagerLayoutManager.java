package com.dralarel.qwq.video.client.sdk.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.pager.PageChangeListener;

/**
 * LinearLayoutManager that snaps one item per page through PagerSnapHelper and reports attach, release
 * and selection to a PageChangeListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {


    /**
     * Last delta passed to scrollVerticallyBy or scrollHorizontallyBy. Its sign picks the direction reported when a child is
     * released.
     */
    private int scrollOffset;
    private PageChangeListener pageChangeListener;
    private boolean scrollEnabled = true;
    /**
     * Latched so onInitComplete fires only once, on the first attach while getChildCount() returns 1.
     */
    private boolean pageSelected = false;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view)
        {
            if(pageChangeListener != null && getChildCount() == 1 && !pageSelected)
            {
                pageSelected = true;
                pageChangeListener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view)
        {

            // A zero delta is reported as true, the same as a positive one.
            if (scrollOffset >= 0)
            {
                if(pageChangeListener != null)
                pageChangeListener.onPageRelease(true,getPosition(view));
            }else
            {
                if(pageChangeListener != null)
                pageChangeListener.onPageRelease(false,getPosition(view));
            }
        }

    };

    private PagerSnapHelper snapHelper = new PagerSnapHelper();
    private OrientationHelper orientationHelper;


    public ViewPagerLayoutManager(Context context, int orientation)
    {
        super(context, orientation, false);
        // Created only here, from getOrientation() after super has run.
        orientationHelper = OrientationHelper.createOrientationHelper(this,getOrientation());


    }





    @Override
    public void onAttachedToWindow(RecyclerView view)
    {

        snapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(childAttachListener);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        super.onLayoutChildren(recycler, state);

    }

    @Override
    public void onScrollStateChanged(int state)
    {


        // Reports only when the scroll is idle and getChildCount() returns 1. The flag is true for the last
        // item, e.g. position 9 when itemCount is 10.
        if (state == RecyclerView.SCROLL_STATE_IDLE)
        {


            View view = snapHelper.findSnapView(this);
            if (view!=null)
            {

                int position = getPosition(view);
                if(pageChangeListener != null)
                {
                    int itemCount = getItemCount();

                    if(getChildCount() == 1)
                    {
                        this.pageChangeListener.onPageSelected(position,position == (itemCount - 1));
                    }
                }
            }

        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        scrollOffset = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        scrollOffset = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }



    public void setScrollEnabled(boolean scrollEnabled)
    {
        this.scrollEnabled = scrollEnabled;
    }

    /** Pages kept ready on each side of the current one: the prefetch window. */
    public int getPageIndex()
    {
        return getInitialPrefetchItemCount();
    }

    /** Position of the page the snap helper holds on screen, 0 before any is laid out. */
    public int getCurrentIndex()
    {
        View view = snapHelper.findSnapView(this);
        return view == null ? 0 : getPosition(view);
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener)
    {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry)
    {

        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        // When getOrientation() is non-zero, dy replaces dx, so dx carries the delta for either axis below.
        if (getOrientation() != 0)
        {
            dx = dy;
        }
        if (getChildCount() != 0 && dx != 0)
        {
            int layoutDirection;
            if (dx > 0)
            {
                layoutDirection = 1;

            } else
            {
                layoutDirection = -1;
            }
            // The reference child is the last attached one when moving forward and the first
            // otherwise. Only the forward branch registers positions.
            View referenceChild = getChildAt(layoutDirection == 1 ? getChildCount() - 1 : 0);

            int adapterPos = getPosition(referenceChild) + layoutDirection;

            if (layoutDirection == 1) {
                int distanceToOtherEdge = orientationHelper.getDecoratedEnd(referenceChild) - orientationHelper.getEndAfterPadding();
                int pageOfCacheWindow = getInitialPrefetchItemCount();
                // Starts two past the reference child and stops before adapterPos + getInitialPrefetchItemCount().
                // E.g. reference at 4 and a count of 3 gives adapterPos 5 and prefetches 6 and 7.
                for (int i = (adapterPos + 1); i < adapterPos + pageOfCacheWindow; i++) {
                    if (i >= 0 && i < state.getItemCount()) {
                        // Negative distances are clamped to 0.
                        int actualDistance = distanceToOtherEdge >= 0 ? distanceToOtherEdge:0;
                        layoutPrefetchRegistry.addPosition(i, Math.max(0, actualDistance));
                    }
                }
            }
        }
    }

    @Override
    public boolean canScrollVertically()
    {
        // While scrollEnabled is false this returns false without asking the superclass.
        if(!scrollEnabled)
        {
            return false;
        }
        return super.canScrollVertically();
    }
}
