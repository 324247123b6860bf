package com.lanterix.qst.qianping.lisrener;

/**
 * Page events of ViewPagerLayoutManager.
 */
public interface OnViewPagerListener {

    //第一页已显示
    void onInitComplete();

    //页面滑出；isNext 为向后翻页
    void onPageRelease(boolean isNext, int position);

    //页面停定；isBottom 为最后一页
    void onPageSelected(int position, boolean isBottom);
}
