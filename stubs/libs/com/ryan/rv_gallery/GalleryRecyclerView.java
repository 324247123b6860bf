// Stand-in for rv_gallery's GalleryRecyclerView (not served here): a horizontal RecyclerView that shows one page at a time, centred, with its neighbours' edges in view.
package com.ryan.rv_gallery;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GalleryRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private int pageMargin, leftPageVisibleWidth, initPosition;

    private final ItemDecoration pageDecoration = new ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            // Each page is as wide as the list less the two neighbours' visible edges and margins.
            int width = parent.getLayoutManager().getWidth() - 2 * (leftPageVisibleWidth + pageMargin);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (width > 0 && params.width != width) {
                params.width = width;
                view.setLayoutParams(params);
            }
            outRect.set(pageMargin / 2, 0, pageMargin / 2, 0);
        }
    };

    public GalleryRecyclerView(Context context) {
        this(context, null);
    }

    public GalleryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Both in dp: the gap between pages, and how much of the previous and next page shows. */
    public GalleryRecyclerView initPageParams(int pageMargin, int leftPageVisibleWidth) {
        float density = getResources().getDisplayMetrics().density;
        this.pageMargin = (int) (pageMargin * density);
        this.leftPageVisibleWidth = (int) (leftPageVisibleWidth * density);
        return this;
    }

    public GalleryRecyclerView initPosition(int position) {
        initPosition = position;
        return this;
    }

    public GalleryRecyclerView setUp() {
        int side = leftPageVisibleWidth + pageMargin / 2;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        setClipToPadding(false);
        addItemDecoration(pageDecoration);
        snapHelper.attachToRecyclerView(this);
        scrollToPosition(initPosition);
        return this;
    }

    /** The position of the page that the list has settled on. */
    public int getScrolledPosition() {
        View page = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        int position = page == null ? NO_POSITION : getChildAdapterPosition(page);
        return position == NO_POSITION ? initPosition : position;
    }

    public void release() {
        snapHelper.attachToRecyclerView(null);
        removeItemDecoration(pageDecoration);
    }
}
