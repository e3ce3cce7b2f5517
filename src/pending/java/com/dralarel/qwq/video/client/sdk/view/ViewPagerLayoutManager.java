package com.dralarel.qwq.video.client.sdk.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.import__2;

import listener.PageChangeListener;

/**
 * LinearLayoutManager that snaps one item per page through import__2 and reports attach, release
 * and selection to a PageChangeListener.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {


    /**
     * Last delta passed to Y or a0. Its sign picks the direction reported when a child is
     * released.
     */
    private int scrollOffset;
    private PageChangeListener pageChangeListener;
    private boolean scrollEnabled = true;
    /**
     * Latched so onInitComplete fires only once, on the first attach while package__3() returns 1.
     */
    private boolean pageSelected = false;
    private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void do__5(View view)
        {
            if(pageChangeListener != null && package__3() == 1 && !pageSelected)
            {
                pageSelected = true;
                pageChangeListener.onInitComplete();
            }
        }

        @Override
        public void if__4(View view)
        {

            // A zero delta is reported as true, the same as a positive one.
            if (scrollOffset >= 0)
            {
                if(pageChangeListener != null)
                pageChangeListener.onPageRelease(true,k(view));
            }else
            {
                if(pageChangeListener != null)
                pageChangeListener.onPageRelease(false,k(view));
            }
        }

    };

    private import__2 snapHelper = new import__2();
    private OrientationHelper orientationHelper;


    public ViewPagerLayoutManager(Context context, int orientation)
    {
        super(orientation, false);
        // Created only here, from H0() after super has run.
        orientationHelper = OrientationHelper.createOrientationHelper(this,H0());


    }





    @Override
    public void A(RecyclerView view)
    {

        snapHelper.do__5(view);
        view.this__2(childAttachListener);
    }

    @Override
    public void M(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        super.M(recycler, state);

    }

    @Override
    public void Q(int state)
    {


        // Reports only when state is 0 and package__3() returns 1. The flag is true for the last
        // item, e.g. position 9 when itemCount is 10.
        if (state == 0)
        {


            View view = snapHelper.for__4(this);
            if (view!=null)
            {

                int position = k(view);
                if(pageChangeListener != null)
                {
                    int itemCount = b();

                    if(package__3() == 1)
                    {
                        this.pageChangeListener.onPageSelected(position,position == (itemCount - 1));
                    }
                }
            }

        }
    }

    @Override
    public int Y(int dy, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        scrollOffset = dy;
        return super.Y(dy, recycler, state);
    }
    @Override
    public int a0(int dx, RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        scrollOffset = dx;
        return super.a0(dx, recycler, state);
    }



    public void setPageChangeListener(PageChangeListener pageChangeListener)
    {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void collectAdjacentPrefetchPositions(int dx, int dy, RecyclerView.State state, RecyclerView.LayoutManager.LayoutPrefetchRegistry layoutPrefetchRegistry)
    {

        super.collectAdjacentPrefetchPositions(dx, dy, state, layoutPrefetchRegistry);
        // When H0() is non-zero, dy replaces dx, so dx carries the delta for either axis below.
        if (H0() != 0)
        {
            dx = dy;
        }
        if (package__3() != 0 && dx != 0)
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
            View referenceChild = finally__3(layoutDirection == 1 ? package__3() - 1 : 0);

            int adapterPos = k(referenceChild) + layoutDirection;

            if (layoutDirection == 1) {
                int distanceToOtherEdge = orientationHelper.if__4(referenceChild) - orientationHelper.else__3();
                int pageOfCacheWindow = G0();
                // Starts two past the reference child and stops before adapterPos + G0(). E.g.
                // reference at 4 and G0() = 3 gives adapterPos 5 and prefetches 6 and 7.
                for (int i = (adapterPos + 1); i < adapterPos + pageOfCacheWindow; i++) {
                    if (i >= 0 && i < state.if__4()) {
                        // Negative distances are clamped to 0.
                        int actualDistance = distanceToOtherEdge >= 0 ? distanceToOtherEdge:0;
                        layoutPrefetchRegistry.addPosition(i, Math.max(0, actualDistance));
                    }
                }
            }
        }
    }

    @Override
    public boolean this__2()
    {
        // While scrollEnabled is false this returns false without asking the superclass.
        if(!scrollEnabled)
        {
            return false;
        }
        return super.this__2();
    }
}
