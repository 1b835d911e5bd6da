// Stand-in for the chat SDK's YWMessage (com.alibaba.mobileim.conversation.YWMessage).
package com.alibaba.mobileim.conversation;

public class YWMessage {

    private final int mSubType;
    private final String mContent;

    YWMessage(int subType, String content) {
        mSubType = subType;
        mContent = content;
    }

    /**
     * 0 for a text message.
     */
    public int getSubType() {
        return mSubType;
    }

    public String getContent() {
        return mContent;
    }
}
