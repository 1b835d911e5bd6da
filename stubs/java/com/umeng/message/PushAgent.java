// Stand-in for Umeng push's PushAgent (com.umeng.message.PushAgent): no push server; token, aliases and settings kept on the device.
// deliver(message) is where a caller standing in for the push service hands a custom message to the app's handler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushAgent {

    private static UmengMessageHandler sMessageHandler = new UmengMessageHandler();

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("com.umeng.message", Context.MODE_PRIVATE);
    }

    /**
     * Every instance reads and writes the same kept state.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void setDebugMode(boolean debugMode) {
        mPreferences.edit().putBoolean("debugMode", debugMode).apply();
    }

    public void setNotificationPlaySound(int playSound) {
        mPreferences.edit().putInt("notificationPlaySound", playSound).apply();
    }

    public void setNotificaitonOnForeground(boolean onForeground) {
        mPreferences.edit().putBoolean("notificationOnForeground", onForeground).apply();
    }

    /**
     * Reports the device token, made the first time and kept after, on the main thread.
     */
    public void register(final IUmengRegisterCallback callback) {
        final String deviceToken;
        synchronized (PushAgent.class) {
            if (!mPreferences.contains("deviceToken")) {
                mPreferences.edit().putString("deviceToken", UUID.randomUUID().toString().replace("-", "")).apply();
            }
            deviceToken = mPreferences.getString("deviceToken", null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        sMessageHandler = messageHandler;
    }

    /**
     * Hands a custom message to the handler last set, on the main thread, as a pushed message comes.
     */
    public void deliver(final UMessage message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sMessageHandler.dealWithCustomMessage(mContext, message);
            }
        });
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        changeAlias(type + ":" + alias, true, callback);
    }

    public void removeAlias(String alias, String type, UTrack.ICallBack callback) {
        changeAlias(type + ":" + alias, false, callback);
    }

    public TagManager getTagManager() {
        return new TagManager(mContext);
    }

    /**
     * Adds the alias to the kept set or removes it, then reports on the main thread.
     */
    private void changeAlias(String alias, boolean add, final UTrack.ICallBack callback) {
        synchronized (PushAgent.class) {
            Set<String> aliases = new HashSet<>(mPreferences.getStringSet("aliases", new HashSet<String>()));
            if (add) {
                aliases.add(alias);
            } else {
                aliases.remove(alias);
            }
            mPreferences.edit().putStringSet("aliases", aliases).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(true, "ok");
            }
        });
    }
}
