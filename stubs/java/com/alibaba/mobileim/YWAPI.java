// Stand-in for the chat SDK's YWAPI (com.alibaba.mobileim.YWAPI): one in-process chat core per user id, no server.
package com.alibaba.mobileim;

import android.app.Application;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class YWAPI {

    static Context sContext;
    private static final Map<String, YWIMCore> sCores = new HashMap<>();

    private YWAPI() {
    }

    /**
     * Starts with no conversations, as a new process would.
     */
    public static synchronized void init(Application application, String appKey) {
        sContext = application;
        sCores.clear();
    }

    /**
     * The same core, and so the same conversations, for every call with the same user id.
     */
    public static synchronized YWIMCore createIMCore(String userId, String appKey) {
        YWIMCore core = sCores.get(userId);
        if (core == null) {
            core = new YWIMCore(userId);
            sCores.put(userId, core);
        }
        return core;
    }

    public static YWIMKit getIMKitInstance(String userId, String appKey) {
        return new YWIMKit(createIMCore(userId, appKey));
    }
}
