// Stand-in for Umeng push's TagManager (com.umeng.message.tag.TagManager): the device's tags, kept on the device.
package com.umeng.message.tag;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the device's tags only in shared preferences and reports every change as successful with
 * status ok, unlike the real Umeng TagManager, which sends tag changes to Umeng's servers, where a
 * request can fail.
 */
public class TagManager {

    private final SharedPreferences mPreferences;

    public TagManager(Context context) {
        mPreferences = context.getSharedPreferences("com.umeng.message", Context.MODE_PRIVATE);
    }

    public void add(TCallBack callback, String... tags) {
        change(callback, true, tags);
    }

    public void delete(TCallBack callback, String... tags) {
        change(callback, false, tags);
    }

    public void reset(TCallBack callback) {
        change(callback, false, (String[]) null);
    }

    /**
     * Adds the tags to the kept set or removes them (all of them for null), then reports the set on the main thread.
     */
    private void change(final TCallBack callback, boolean add, String... tags) {
        final Set<String> kept;
        synchronized (PushAgent.class) {
            kept = new HashSet<>(mPreferences.getStringSet("tags", new HashSet<String>()));
            if (add) {
                kept.addAll(Arrays.asList(tags));
            } else if (tags == null) {
                kept.clear();
            } else {
                kept.removeAll(Arrays.asList(tags));
            }
            mPreferences.edit().putStringSet("tags", kept).apply();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMessage(true, new ITagManager.Result("ok", "{\"status\":\"ok\",\"tags\":" + new JSONArray(kept) + "}"));
            }
        });
    }

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }
}
