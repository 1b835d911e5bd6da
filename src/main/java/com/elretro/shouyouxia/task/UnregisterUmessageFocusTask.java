/*
 * Removes the current user's Umeng push alias and resets all of its Umeng tags. Both calls report
 * back through callbacks, and each callback calls unregisterFinished. That method counts down from
 * the number of calls started and acts only after both have reported, whatever success they
 * report. Then it clears the saved focus-updated flag and tells the handler, so a later focus
 * update re-adds the tags.
 */
package com.elretro.shouyouxia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

public class UnregisterUmessageFocusTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private UnregisterHandler unregisterHandler;
    private int numUnregisterTasks;
    private String userId;

    public UnregisterUmessageFocusTask(Context context, String userId, UnregisterHandler unregisterHandler) {
        this.context = context;
        this.userId = userId;
        this.unregisterHandler = unregisterHandler;
        // Equals the number of callback-based calls started in doInBackground: removeAlias and the
        // tag reset.
        numUnregisterTasks = 2;
    }


    @Override
    protected Void doInBackground(Void... params) {
        PushAgent myPushAgent = PushAgent.getInstance(context);
        // The alias type string must match the one used when the alias was set, or this removal
        // does not apply to it.
        myPushAgent.removeAlias(userId, "UMessageTypeUseId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String s) {
                unregisterFinished();
            }
        });

        myPushAgent.getTagManager().reset(new TagManager.TCallBack() {
            @Override
            public void onMessage(boolean isSuccess, ITagManager.Result result) {
                unregisterFinished();
            }
        });
        return null;
    }

    /**
     * The method lock and the inner block both lock this, so the decrement and the zero check run
     * as one step for whichever callback comes last.
     */
    private synchronized void unregisterFinished() {

        synchronized (this) {
            numUnregisterTasks--;
            if (numUnregisterTasks <= 0) {
                // The flag is cleared and saved only when a handler was given; with a null handler
                // the callbacks just count down.
                if (unregisterHandler != null) {
                    UserConstantTable constantTable = UserConstantTable.userConstant();
                    constantTable.setUmengFocusUpdated(false);
                    constantTable.save();
                    Log.d("ddd", "unregisterFinished: finished");
                    unregisterHandler.onUnreigsterFinished();
                }
            }
        }
    }


    public interface UnregisterHandler {
        void onUnreigsterFinished();
    }
}
