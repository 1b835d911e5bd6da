// Stand-in for the chat SDK's SysUtil (com.alibaba.wxlib.util.SysUtil): the app runs in its main process only.
package com.alibaba.wxlib.util;

import android.content.Context;

public final class SysUtil {

    private SysUtil() {
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }

    public static boolean isMainProcess() {
        return true;
    }
}
