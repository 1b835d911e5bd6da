// Stand-in for the chat SDK's IYWContactService (com.alibaba.mobileim.contact.IYWContactService).
package com.alibaba.mobileim.contact;

/**
 * Keeps one user's conversations in memory, with no server behind them as the SDK has. Each new
 * conversation or sent message fires every unread listener here, even though the unread count
 * stays 0.
 */
public class IYWContactService {

    private IYWCrossContactProfileCallback mCrossContactProfileCallback;

    public IYWContactService() {
    }

    /**
     * The callback is only stored in this stub and never called, whereas the SDK asks it for
     * contacts' names and avatars.
     */
    public void setCrossContactProfileCallback(IYWCrossContactProfileCallback callback) {
        mCrossContactProfileCallback = callback;
    }
}
