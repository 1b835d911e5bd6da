// Stand-in for the chat SDK's YWIMKit (com.alibaba.mobileim.YWIMKit): login and the chat screen of one user.
package com.alibaba.mobileim;

import android.content.Intent;
import android.view.View;

import com.alibaba.mobileim.conversation.EServiceContact;

public class YWIMKit {

    private final YWIMCore mCore;

    YWIMKit(YWIMCore core) {
        mCore = core;
    }

    public IYWLoginService getLoginService() {
        return new IYWLoginService();
    }

    /**
     * Opens ChattingActivity on the conversation with the contact.
     */
    public Intent getChattingActivityIntent(EServiceContact contact) {
        return new Intent(YWAPI.sContext, ChattingActivity.class)
                .putExtra(ChattingActivity.EXTRA_USER_ID, mCore.mUserId)
                .putExtra(ChattingActivity.EXTRA_CONTACT_ID, contact.getUserId());
    }

    /**
     * The view is shown above the messages of the next chat screen opened for this user.
     */
    public void showCustomView(View view) {
        mCore.mCustomView = view;
    }
}
