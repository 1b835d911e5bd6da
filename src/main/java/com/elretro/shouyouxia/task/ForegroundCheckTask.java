/*
 * Checks on a background thread whether the app's own process is in the foreground. It walks the
 * list of running processes that ActivityManager reports.
 */
package com.elretro.shouyouxia.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean>
{

    @Override
    protected Boolean doInBackground(Context... params)
    {
        // The application context is used both for the system service lookup and for the package
        // name to match against.
        Context context = params[0].getApplicationContext();
        return isAppOnForeground(context);
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager mActivityManager =
                (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isAppForeground = false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                mActivityManager.getRunningAppProcesses();
        // If the system returns no process list, the answer is false.
        if (appProcesses!=null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // A process counts only when it has foreground importance and its name equals the
                // package name, so a process running under any other name never matches.
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        appProcess.processName.equals(packageName)) {
                    isAppForeground = true;
                    break;
                }
            }
        }
        return isAppForeground;
    }
}
