package com.sankuai.xmpp.views.pulltorefresh;

import android.view.View;

/**
 * Told when a pull was released far enough to refresh; the view's getCurrentMode tells which end.
 * The listener calls onRefreshComplete when its load is done.
 */
public interface OnRefreshListener<V extends View> {

    void onRefresh(PullToRefreshBase<V> refreshView);
}
