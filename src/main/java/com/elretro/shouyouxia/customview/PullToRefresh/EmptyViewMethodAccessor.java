package com.elretro.shouyouxia.customview.PullToRefresh;

import android.view.View;

/**
 * A set of methods for being able to call methods in AbsListView that we really
 * should be able to call via it's public API.
 * 
 */
public interface EmptyViewMethodAccessor {

    /**
     * Both methods take the view shown while the list has no items.
     */
    public void setEmptyView(View emptyView);

    public void setEmptyViewInternal(View emptyView);

}
