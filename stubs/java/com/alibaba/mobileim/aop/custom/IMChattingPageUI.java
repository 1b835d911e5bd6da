// Stand-in for the chat SDK's IMChattingPageUI (com.alibaba.mobileim.aop.custom.IMChattingPageUI): chat screen looks; 0 or null keeps the default.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMChattingPageUI {

    public IMChattingPageUI(Pointcut pointcut) {
    }

    public int getMsgBackgroundResId(YWConversation conversation, YWMessage msg, boolean self) {
        return 0;
    }

    public int getCustomTextColor(YWConversation conversation, boolean isSelf, int type) {
        return 0;
    }

    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) {
        return null;
    }

    public int getDefaultHeadImageResId() {
        return 0;
    }
}
