/*
 * Shows the current user's followed games and keeps them in step with a FocusService backend and
 * with push tags. Every request goes through a lazily created FocusService with this fragment as
 * its ServiceListener. Replies arrive in onResponse, keyed by request code, which updates
 * FocusAdapter, the empty-list view and the tag set. Adds come from a GameListActivity pick,
 * toggles come from adapter callbacks, and deletes go through a confirmation popup. cancelRequest
 * drops pending requests and the service itself when the fragment is hidden or destroyed, so the
 * next call builds a fresh service.
 */
package com.elretro.shouyouxia.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.activity.GameListActivity;
import com.elretro.shouyouxia.adapter.FocusAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.focus.FocusService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.Focus;
import com.elretro.shouyouxia.model.Game;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.umeng.message.PushAgent;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.List;

/**
 * Focus页面
 */
public class FocusFragment extends Fragment implements FocusAdapter.OnFocusStateChangedListener, ServiceListener {
    /**
     * Public tag equal to the class's simple name.
     */
    public static final String FragmentTag = FocusFragment.class.getSimpleName();
    private FocusAdapter focusAdapter;

    private FocusService focusService;
    /**
     * Holds the item chosen for deletion from the popup until the HTTP_FOCUS_DELETE reply, because
     * that reply's data is not parsed; only one pending delete is tracked, and a second one
     * overwrites it.
     */
    private Focus focusDelete;
    private CustomProgress customProgress;
    private ListView lvFocus;
    /**
     * Shown only while the adapter is empty; see updateNothingInList.
     */
    private View rlNothingInList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.info(getClass(), "onCreateView");
        View fragmentView = inflater.inflate(R.layout.fragment_focus, container, false);

        customProgress = new CustomProgress(getActivity());
        lvFocus = (ListView) fragmentView.findViewById(R.id.lvFocus);
        focusAdapter = new FocusAdapter(getActivity());
        focusAdapter.setOnFocusStateChangedListener(this);
        lvFocus.setAdapter(focusAdapter);

        rlNothingInList = fragmentView.findViewById(R.id.rlNothingInList);

        TextView tvFocus = (TextView) fragmentView.findViewById(R.id.tvFocus);
        tvFocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GameListActivity.class);
                // Passes a fixed PageFrom value, where the request screen passes PageFrom.map of
                // its activity.
                intent.putExtra("shouyouxia.PageFrom", PageFrom.From.MP.toString());
                startActivityForResult(intent, RequestCode.GAME_LIST_CODE);
            }
        });
        // The list is requested on every view creation, with the progress dialog shown until
        // onResponse.
        listFocus();

        return fragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            if (customProgress.isShowing()) {
                customProgress.dismiss();
            }
        }
        cancelRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCode.GAME_LIST_CODE) {
                Game game = (Game) data.getSerializableExtra("shouyouxia.Game");
                // A game already followed is refused. The limit test refuses only when more than
                // 20 entries exist, so with 20 entries an add still goes ahead and makes 21.
                if (focusAdapter.isFocused(game.getGameId())) {
                    Toast.show(getActivity(), getString(R.string.already_focus_error));
                } else if (focusAdapter.getCount() > 20) {
                    Toast.show(getActivity(), getString(R.string.too_many_focus_error));
                }  else {
                    // The new Focus carries only the game; the server's reply supplies the stored
                    // object added in onResponse.
                    Focus focus = new Focus();
                    focus.setFocusGame(game);
                    updateFocus(focus, true);
                }
            }
        }
    }

    @Override
    public void onStateChanged(Focus focus, boolean isChecked) {
        // A toggle in the adapter sends an add or remove request, chosen by isChecked.
        updateFocus(focus, isChecked);
    }

    @Override
    public void onFocusDeleted(Focus focus) {
        focusDelete = focus;

        final QuestionAnswerPopupWindow questionAnswerPopupWindow = new QuestionAnswerPopupWindow(
                getActivity(),
                getString(R.string.focus_delete_confirm),
                0.7f);
        // The listener is attached after showing; the stored focusDelete, not the popup, decides
        // what onConfirm removes.
        questionAnswerPopupWindow.showAtLocation(lvFocus, Gravity.CENTER, 0, 0);
        questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
            @Override
            public void onCancel() {
                questionAnswerPopupWindow.dismiss();
            }

            @Override
            public void onConfirm() {
                deleteFocus(focusDelete);
                questionAnswerPopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onLastItemShown(int position) {
        lvFocus.setSelection(position);
    }

    @Override
    public void onResponse(int requestCode, Status status, String data) {
        Log.info(getClass(), "onResponse response data " + requestCode + " " + data + " " + status.toString());
        // The dialog is closed for every reply, including errors and unknown codes.
        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }

        // A non-zero state is passed to ErrorCodeMapping and none of the list or tag updates run.
        if (status.getState() != 0) {
            ErrorCodeMapping.map(getActivity(), status);
        } else if (requestCode == RequestCode.HTTP_FOCUS_LIST) {
            List<Focus> focuses = Focus.parseFocusesObject(data);
            focusAdapter.setFocuses(focuses);
            updateNothingInList();
        } else if (requestCode == RequestCode.HTTP_FOCUS_UPDATE_ADD) {
            Focus focus = Focus.parseFocusObject(data);
            focusAdapter.addFocus(focus);
            Toast.show(getActivity(), getString(R.string.focus_succeed));
            updateNothingInList();
            // Tags are synced from the flags in the server's reply, not from the request.
            updateFocusUMessage(focus);
        } else if (requestCode == RequestCode.HTTP_FOCUS_UPDATE_REMOVE) {
            Focus focus = Focus.parseFocusObject(data);
            focusAdapter.addFocus(focus);
            Toast.show(getActivity(), getString(R.string.unfocus_succeed));
            updateFocusUMessage(focus);
        } else if (requestCode == RequestCode.HTTP_FOCUS_DELETE && focusDelete != null) {
            focusAdapter.removeFocus(focusDelete);
            Toast.show(getActivity(), getString(R.string.focus_delete_succeed));
            updateNothingInList();
            deleteFocusUMessage(focusDelete);
        } else {
            Log.info(getClass(), "onResponse unknown message comes " + requestCode);
        }
    }

    private void updateFocus(Focus focus, boolean isChecked) {
        if (focusService == null) {
            focusService = FocusService.getInstance(this);
        }
        customProgress.show(false);

        if (isChecked) {
            // Both branches send the current user's id; only the request code differs, and
            // onResponse uses that code to pick the toast.
            focusService.updateFocus(RequestCode.HTTP_FOCUS_UPDATE_ADD, ShouYouXiaApplication.getCurrentUser().getId(), focus);
        } else {
            focusService.updateFocus(RequestCode.HTTP_FOCUS_UPDATE_REMOVE, ShouYouXiaApplication.getCurrentUser().getId(), focus);
        }
    }

    private void listFocus() {
        if (focusService == null) {
            focusService = FocusService.getInstance(this);
        }
        customProgress.show(false);

        focusService.listFocuses(RequestCode.HTTP_FOCUS_LIST, ShouYouXiaApplication.getCurrentUser().getId());
    }

    private void deleteFocus(Focus focus) {
        if (focusService == null) {
            focusService = FocusService.getInstance(this);
        }
        customProgress.show(false);

        focusService.deleteFocus(RequestCode.HTTP_FOCUS_DELETE, focus.getFocusId());
    }

    private void updateNothingInList() {
        if (focusAdapter.getCount() == 0) {
            rlNothingInList.setVisibility(View.VISIBLE);
        } else {
            rlNothingInList.setVisibility(View.GONE);
        }
    }

    /**
     * Nulling the service after cancelling makes the next updateFocus, listFocus or deleteFocus
     * call get a new instance through getInstance.
     */
    private void cancelRequest() {
        if (focusService != null) {
            focusService.cancel_all_request();
            focusService = null;
        }
    }

    /**
     * Each of the three flags either adds or deletes its tag, named by its prefix and the game id.
     * For example, game id 42 with cz set and dl and kj clear adds "CZ42" and deletes "DL42" and
     * "KJ42". The callbacks only log the result.
     */
    private void updateFocusUMessage(Focus focus) {
        PushAgent pushAgent = PushAgent.getInstance(getActivity());

        // cz
        if (focus.isFocus_cz()) {
            pushAgent.getTagManager().add(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    android.util.Log.d(FocusFragment.class.getSimpleName(), "cz focus add: " + result.status);
                }
            }, String.format("CZ%s", focus.getFocusGame().getGameId()));
        } else {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    android.util.Log.d(FocusFragment.class.getSimpleName(), "cz focus delete: " + result.status);
                }
            }, String.format("CZ%s", focus.getFocusGame().getGameId()));
        }

        // dl
        if (focus.isFocus_dl()) {
            pushAgent.getTagManager().add(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    android.util.Log.d(FocusFragment.class.getSimpleName(), "dl focus add: " + result.status);
                }
            }, String.format("DL%s", focus.getFocusGame().getGameId()));
        } else {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    android.util.Log.d(FocusFragment.class.getSimpleName(), "dl focus delete: " + result.status);
                }
            }, String.format("DL%s", focus.getFocusGame().getGameId()));
        }

        // kj
        if (focus.isFocus_kj()) {
            pushAgent.getTagManager().add(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    android.util.Log.d(FocusFragment.class.getSimpleName(), "kj focus add: " + result.status);
                }
            }, String.format("KJ%s", focus.getFocusGame().getGameId()));
        } else {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    android.util.Log.d(FocusFragment.class.getSimpleName(), "kj focus delete: " + result.status);
                }
            }, String.format("KJ%s", focus.getFocusGame().getGameId()));
        }

    }

    /**
     * Deletes only the tags whose flags are set on the removed focus; tags whose flags are clear
     * are not touched here.
     */
    private void deleteFocusUMessage(Focus focus) {
        PushAgent pushAgent = PushAgent.getInstance(getActivity());

        // cz
        if (focus.isFocus_cz()) {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    Log.debug(FocusFragment.class, "delete cz isSuccess " + result.jsonString);
                }
            }, String.format("CZ%s", focus.getFocusGame().getGameId()));
        }

        // dl
        if (focus.isFocus_dl()) {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    Log.debug(FocusFragment.class, "delete dl isSuccess " + result.jsonString);
                }
            }, String.format("DL%s", focus.getFocusGame().getGameId()));
        }

        // kj
        if (focus.isFocus_kj()) {
            pushAgent.getTagManager().delete(new TagManager.TCallBack() {
                @Override
                public void onMessage(boolean b, ITagManager.Result result) {
                    Log.debug(FocusFragment.class, "delete kj isSuccess " + result.jsonString);
                }
            }, String.format("KJ%s", focus.getFocusGame().getGameId()));
        }
    }
}
