/*
 * Adapts PullToRefreshBase to a ListView whose pull indicators are TextViews held in its header
 * and footer rows. While a pull moves, onPull sets the pulled end's indicator height to the pulled
 * distance and picks one of two labels by whether a release would refresh. onRefreshing holds the
 * indicator at mRefreshDistance with a busy label until onReset hides both. The readiness checks
 * test whether the header or footer row is fully on screen, and the public methods forward to the
 * inner list.
 */
package com.elretro.shouyouxia.customview.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView. The pull indicators are the list's header and footer rows, so the
 * positions given to the item listeners are one higher than the adapter index.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    // Set by createRefreshableView during the super constructor, so they have no initializers.
    private TextView tvHeader;
    private TextView tvFooter;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The list takes the layout's list attributes (dividers and such) but not its id.
        ListView listView = new ListView(context, attrs);
        // Without this, the list would carry the same id as this container, which is built from
        // the same attrs.
        listView.setId(android.R.id.list);
        // Added during construction, before setAdapter can be reached, and the header takes list
        // position 0.
        tvHeader = addIndicator(context, listView, true);
        tvFooter = addIndicator(context, listView, false);
        return listView;
    }

    /**
     * The indicator sits in a wrapping frame, so the row has no height while the indicator is
     * gone.
     */
    private TextView addIndicator(Context context, ListView listView, boolean header) {
        FrameLayout frame = new FrameLayout(context);
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(0xFF999999);
        indicator.setVisibility(View.GONE);
        // Height starts at 0 and is set by showIndicator on each pull step.
        frame.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
        if (header) {
            // Not selectable, so the row takes no clicks or selection.
            listView.addHeaderView(frame, null, false);
        } else {
            listView.addFooterView(frame, null, false);
        }
        return indicator;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // Position 0 is the header row, so this holds only when that row's top has not scrolled
        // above the top padding; a list with no laid-out children also counts as ready.
        return mRefreshableView.getFirstVisiblePosition() == 0
                && (mRefreshableView.getChildCount() == 0 || mRefreshableView.getChildAt(0).getTop() >= mRefreshableView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        int count = mRefreshableView.getCount();
        int lastChild = mRefreshableView.getChildCount() - 1;
        // getCount includes the header and footer, so count - 1 is the footer: with 10 items,
        // count is 12 and the footer sits at 11, and the pull may start once it is visible with
        // its bottom inside the bottom padding.
        return mRefreshableView.getLastVisiblePosition() >= count - 1
                && (lastChild < 0 || mRefreshableView.getChildAt(lastChild).getBottom()
                <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom());
    }

    @Override
    protected void onPull(Mode mode, int distance, boolean releaseToRefresh) {
        if (mode == Mode.PULL_FROM_START) {
            showIndicator(tvHeader, distance, releaseToRefresh ? "松开刷新" : "下拉刷新");
        } else {
            showIndicator(tvFooter, distance, releaseToRefresh ? "松开加载更多" : "上拉加载更多");
            // Keeps the list scrolled to the footer as it grows, so the indicator stays on screen.
            mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
        }
    }

    @Override
    protected void onRefreshing(Mode mode) {
        if (mode == Mode.PULL_FROM_START) {
            // Stays at this height until onRefreshComplete calls onReset.
            showIndicator(tvHeader, mRefreshDistance, "正在刷新…");
        } else {
            showIndicator(tvFooter, mRefreshDistance, "正在加载…");
            mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
        }
    }

    @Override
    protected void onReset() {
        tvHeader.setVisibility(View.GONE);
        tvFooter.setVisibility(View.GONE);
    }

    private void showIndicator(TextView indicator, int height, String label) {
        // Changing the params field alone does not relayout, and setVisibility changes nothing
        // once the indicator is already visible, so requestLayout is needed on every step.
        indicator.getLayoutParams().height = height;
        indicator.setText(label);
        indicator.setVisibility(View.VISIBLE);
        indicator.requestLayout();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnItemLongClickLister(AdapterView.OnItemLongClickListener listener) {
        mRefreshableView.setOnItemLongClickListener(listener);
    }

    /**
     * position counts the header row, so adapter index i is position i + 1.
     */
    public void setSelection(int position) {
        mRefreshableView.setSelection(position);
    }
}
