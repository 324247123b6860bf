// Stand-in for LRecyclerView's OnRefreshListener (not served here): told when the list is pulled down.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
