// Stand-in for the chat SDK's IMChattingPageOperateion (com.alibaba.mobileim.aop.custom.IMChattingPageOperateion): chat screen actions.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

public class IMChattingPageOperateion {

    public IMChattingPageOperateion(Pointcut pointcut) {
    }

    /**
     * The reply bar's items; by default the given ones.
     */
    public List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation, List<ReplyBarItem> baseItems) {
        return baseItems;
    }
}
