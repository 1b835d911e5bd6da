/*
 * Brings the user's Umeng push tags in line with the games they follow, unless a saved flag says
 * this was already done. When the flag is not set, it resets all tags and then asks the focus
 * service for the user's follows. The reply comes back to onResponse, which adds one tag per
 * followed category per game. The flag is saved as true only if no tag add has reported failure by
 * the end of that loop. A server error, or any later failed add, saves it as false, so the next
 * run tries again.
 */
package com.elretro.shouyouxia.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.focus.FocusService;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.model.Focus;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.List;

public class UpdateUmessageFocusTask extends AsyncTask<Void, Void, Void> implements ServiceListener {
    private Context context;
    private boolean isUpdateSuccess;

    public UpdateUmessageFocusTask(Context context) {
        this.context = context;
        // Starts true. Any tag add that reports failure clears it, so the flag is then not saved
        // as true, or is saved back as false when the failure comes after it was saved.
        isUpdateSuccess = true;
    }

    @Override
    protected Void doInBackground(Void... params) {

        Log.d(getClass().getSimpleName(), "UpdateUmessageFocusTask");
        User user = ShouYouXiaApplication.getCurrentUser();
        // Without a logged-in user that has an id, nothing is reset or requested.
        if (user != null && user.getId() != null) {
            UserConstantTable constantTable = UserConstantTable.userConstant();
            if (constantTable.isUmengFocusUpdated()) {
                Log.d(getClass().getSimpleName(), "doInBackground: umeng updated");
            } else {
                //重制umeng预约属性
                PushAgent myPushAgent = PushAgent.getInstance(context);
                // The reset only logs its result. listFocus runs at once without waiting for this
                // callback.
                myPushAgent.getTagManager().reset(new TagManager.TCallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, ITagManager.Result result) {
                        Log.d(getClass().getSimpleName(), "rest all tag for Umeng " + isSuccess + " " + result.jsonString);
                    }
                });
                // Starts the request; its result arrives later in onResponse with request code
                // HTTP_FOCUS_LIST.
                listFocus(user.getId());
            }
        } else {
            Log.d(getClass().getSimpleName(), "doInBackground: user is empty");
        }

        return null;
    }


    @Override
    public void onResponse(int requestCode, com.elretro.shouyouxia.http.Status status, String data) {
        Log.d(getClass().getSimpleName(), "UpdateUmessageFocusTask: focus response comes ");
        UserConstantTable userConstantTable = UserConstantTable.userConstant();

        // A non-zero state is a failed request. The flag is saved as false so the next run starts
        // again from the reset.
        if (status.getState() != 0) {
            ErrorCodeMapping.map(context, status);
            userConstantTable.setUmengFocusUpdated(false);
            userConstantTable.save();
            return;
        }

        // Only the focus-list reply is handled; a successful reply with any other request code is
        // ignored.
        if (requestCode == RequestCode.HTTP_FOCUS_LIST) {

            List<Focus> focuses = Focus.parseFocusesObject(data);
            PushAgent myPushAgent = PushAgent.getInstance(context);
            for (Focus focus : focuses) {
                // Each of the three flags adds its own tag: a game prefix plus the game id. For
                // example, a focus on game id 12 with the cz and kj flags set adds "CZ12" and
                // "KJ12".
                if (focus.isFocus_cz()) {
                    myPushAgent.getTagManager().add(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, ITagManager.Result result) {
                            Log.d(UpdateUmessageFocusTask.class.getSimpleName(), "onMessage: " + isSuccess + " " + result.jsonString);
                            if (!isSuccess) {
                                // This is written from a callback, which may come after the flag
                                // was saved below, so the saved flag is cleared here too.
                                isUpdateSuccess = false;
                                clearSavedFocusUpdated();
                            }

                        }
                    }, String.format("CZ%s", focus.getFocusGame().getGameId()));
                }
                if (focus.isFocus_dl()) {
                    myPushAgent.getTagManager().add(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, ITagManager.Result result) {
                            Log.d(UpdateUmessageFocusTask.class.getSimpleName(), "onMessage: " + isSuccess + " " + result.jsonString);
                            if (!isSuccess) {
                                isUpdateSuccess = false;
                                clearSavedFocusUpdated();
                            }
                        }
                    }, String.format("DL%s", focus.getFocusGame().getGameId()));

                }
                if (focus.isFocus_kj()) {
                    myPushAgent.getTagManager().add(new TagManager.TCallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, ITagManager.Result result) {
                            Log.d(UpdateUmessageFocusTask.class.getSimpleName(), "onMessage: " + isSuccess + " " + result.jsonString);
                            if (!isSuccess) {
                                isUpdateSuccess = false;
                                clearSavedFocusUpdated();
                            }
                        }
                    }, String.format("KJ%s", focus.getFocusGame().getGameId()));

                }
            }
            // Checked right after the adds are issued, so only failures already reported count
            // here. An empty focus list also marks the update as done.
            if (isUpdateSuccess) {
                userConstantTable.setUmengFocusUpdated(true);
                userConstantTable.save();
            }
        }
    }


    /**
     * Reads the table fresh, so it saves false even when the success flag was saved from a
     * different table instance.
     */
    private void clearSavedFocusUpdated() {
        UserConstantTable constantTable = UserConstantTable.userConstant();
        constantTable.setUmengFocusUpdated(false);
        constantTable.save();
    }

    private FocusService focusService;

    /**
     * The service is created once, with this task as its listener, so its replies come to
     * onResponse.
     */
    private void listFocus(String userId) {
        if (focusService == null) {
            focusService = FocusService.getInstance(this);
        }
        focusService.listFocuses(RequestCode.HTTP_FOCUS_LIST, userId);
    }
}
