// Stand-in for the chat SDK's IYWLoginService (com.alibaba.mobileim.IYWLoginService): every login succeeds.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class IYWLoginService {

    IYWLoginService() {
    }

    public void login(YWLoginParam param, IWxCallback callback) {
        callback.onSuccess();
    }
}
