package com.lanterix.qst.qianping.mvp.View.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Lazy-load base of the pager fragments: the pager's user-visible hint sets isVisible and calls
 * onVisible (which loads through lazyLoad) or onInvisible. Subclasses build v in initView.
 */
public abstract class BaseFragment extends Fragment {

    protected View v;
    protected boolean isVisible;

    public abstract View initView();

    public abstract void initData();

    protected abstract void lazyLoad();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }
}
