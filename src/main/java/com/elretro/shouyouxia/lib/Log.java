/*
 * Wraps android.util.Log so each tag is a prefix plus the caller's simple class name, e.g.
 * "devlog_InputValidate".
 */
package com.elretro.shouyouxia.lib;

public class Log {

    public static void info(Class classInstance, String log) {
        android.util.Log.i("devlog_"
                + classInstance.getSimpleName(), log);
    }

    public static void debug(Class classInstance, String log) {
        android.util.Log.i("devlg_" + classInstance.getSimpleName(),
                log);
    }

    public static void error(Class classInstance, String log) {
        android.util.Log.e("devlog_"
                + classInstance.getSimpleName(), log);
    }

    /**
     * Passes the exception along so its stack trace is logged with the message.
     */
    public static void error(Class classInstance, String log, Exception e) {
        android.util.Log.e("devlog_"
                + classInstance.getSimpleName(), log, e);
    }
}
