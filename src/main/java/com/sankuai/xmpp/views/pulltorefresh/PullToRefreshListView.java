package com.sankuai.xmpp.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that can be pulled at its top or bottom to load more rows. The list calls are passed
 * to the wrapped ListView; after a pull at the top, setResetPosition keeps the rows that were on
 * screen in place once the older rows are in. The wrapped ListView carries the pull header as its
 * first row, so list positions count it: the adapter's count is the list's last row, and an item
 * click's position is the adapter's position plus one.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private int resetPosition = -1;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        listView.addHeaderView(new FrameLayout(context), null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0) {
            return true;
        }
        View first = list.getChildAt(0);
        return list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    /**
     * Whether the refresh in progress was pulled at the top.
     */
    public boolean isAtTop() {
        return getCurrentMode() == RefreshMode.PULL_FROM_START;
    }

    /**
     * Whether the refresh in progress was pulled at the bottom.
     */
    public boolean isLoadingMore() {
        return isRefreshing() && getCurrentMode() == RefreshMode.PULL_FROM_END;
    }

    public boolean isLastItemVisible() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (count == 0) {
            return true;
        }
        int last = list.getLastVisiblePosition();
        if (last < count - 1) {
            return false;
        }
        View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
        return lastChild != null && lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /**
     * The row to show at the top when the refresh completes, e.g. the number of rows just added
     * above the old first row.
     */
    public void setResetPosition(int position) {
        this.resetPosition = position;
    }

    @Override
    public void onRefreshComplete() {
        super.onRefreshComplete();
        if (resetPosition >= 0) {
            getRefreshableView().setSelection(resetPosition + getRefreshableView().getHeaderViewsCount());
            resetPosition = -1;
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void setTranscriptMode(int mode) {
        getRefreshableView().setTranscriptMode(mode);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    public int getLastVisiblePosition() {
        return getRefreshableView().getLastVisiblePosition();
    }

    public int getListViewChildCount() {
        return getRefreshableView().getChildCount();
    }

    public View getListViewChildAt(int index) {
        return getRefreshableView().getChildAt(index);
    }
}
