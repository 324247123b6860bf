/*
 * Makes a RecyclerView page like a ViewPager. Attaching to a window binds a snap helper, so
 * scrolls stop on one whole child, and adds a child attach listener; detaching undoes both. The
 * two scrollBy overrides record the last scroll delta in drift, and the detach callback reads it
 * to say which way a released page left. When scrolling goes idle, onScrollStateChanged reports
 * the child the snap helper settled on.
 */
package com.lanterix.qst.qianping.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanterix.qst.qianping.lisrener.OnViewPagerListener;

/**
 * A LinearLayoutManager that turns one full page at a time (a PagerSnapHelper) and tells its
 * OnViewPagerListener when the first page is laid out, when a page settles and when one leaves.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * May stay null; every callback checks it first, so events before setOnViewPagerListener are
     * dropped.
     */
    private OnViewPagerListener listener;
    private RecyclerView recyclerView;
    //最近一次拖动的方向：>=0 为向后
    private int drift;

    public ViewPagerLayoutManager(Context context, int orientation) {
        this(context, orientation, false);
    }

    public ViewPagerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        // Binding installs the snap behaviour; onDetachedFromWindow passes null to unbind it, so a
        // reused manager does not stay tied to an old view.
        snapHelper.attachToRecyclerView(view);
        // Added here and removed in onDetachedFromWindow, so the two stay balanced across attach
        // cycles.
        view.addOnChildAttachStateChangeListener(childListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(childListener);
        snapHelper.attachToRecyclerView(null);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // Only the idle state counts, because during dragging or settling the snap view can still
        // change.
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            View snap = snapHelper.findSnapView(this);
            if (snap != null) {
                int position = getPosition(snap);
                // The flag is true only for the last adapter position; with 5 items, position 4
                // gives true and position 3 gives false.
                listener.onPageSelected(position, position == getItemCount() - 1);
            }
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The delta is saved before the super call because children are recycled and detached
        // inside it. The detach callback then sees this scroll's direction.
        drift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        drift = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    private final RecyclerView.OnChildAttachStateChangeListener childListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // A child count of 1 means this is the only laid-out child, which is the case for the
            // first page of a fresh layout.
            if (listener != null && getChildCount() == 1) {
                listener.onInitComplete();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (listener != null) {
                // drift >= 0 marks a forward scroll, and a zero delta also counts as forward.
                // getPosition gives the adapter position of the view being released.
                listener.onPageRelease(drift >= 0, getPosition(view));
            }
        }
    };
}
