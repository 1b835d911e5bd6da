// Stand-in for the chat SDK's YWAsyncBaseAdapter (com.alibaba.mobileim.kit.common.YWAsyncBaseAdapter).
package com.alibaba.mobileim.kit.common;

import android.widget.BaseAdapter;

public abstract class YWAsyncBaseAdapter extends BaseAdapter {

    public abstract void loadAsyncTask();

    public void notifyDataSetChangedWithAsyncLoad() {
        loadAsyncTask();
        notifyDataSetChanged();
    }
}
