// Stand-in for Umeng push's UmengMessageHandler (com.umeng.message.UmengMessageHandler): the app's handler of
// custom messages, set by PushAgent.setMessageHandler and handed each message that PushAgent.deliver brings.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    /**
     * A custom message has come; by default nothing is shown.
     */
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
