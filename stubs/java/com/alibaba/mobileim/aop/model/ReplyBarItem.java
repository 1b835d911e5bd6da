// Stand-in for the chat SDK's ReplyBarItem (com.alibaba.mobileim.aop.model.ReplyBarItem): a button of the chat screen's reply bar.
package com.alibaba.mobileim.aop.model;

import android.view.View;

public class ReplyBarItem {

    private int mItemId;
    private int mItemImageRes;
    private String mItemLabel;
    private View.OnClickListener mOnClickListener;

    public int getItemId() {
        return mItemId;
    }

    public void setItemId(int itemId) {
        mItemId = itemId;
    }

    public int getItemImageRes() {
        return mItemImageRes;
    }

    public void setItemImageRes(int itemImageRes) {
        mItemImageRes = itemImageRes;
    }

    public String getItemLabel() {
        return mItemLabel;
    }

    public void setItemLabel(String itemLabel) {
        mItemLabel = itemLabel;
    }

    public View.OnClickListener getOnClicklistener() {
        return mOnClickListener;
    }

    public void setOnClicklistener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
