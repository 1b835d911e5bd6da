// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase.BaseResp): a result WeChat hands back.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }
}
