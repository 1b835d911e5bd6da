package com.elretro.shouyouxia.lib;

import android.content.Context;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to "crash_<time>.log" in the application's
 * crash directory, where UploadCrashLogTask picks it up, then hands the exception on to the
 * handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler crashHandler = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return crashHandler;
    }

    /**
     * A second call (a new application in the same process) keeps the first previous handler, so
     * the handler never hands on to itself.
     */
    public void init(Context context) {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File crashDirectory = new File(ShouYouXiaApplication.getInstance().getCrashDirectory());
        crashDirectory.mkdirs();
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(
                    new File(crashDirectory, "crash_" + System.currentTimeMillis() + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
