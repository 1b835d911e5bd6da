/*
 * Base screen for the order lists. onCreate binds the shared layout and shows the user's nick, or
 * a shortened phone number when there is no nick. It then calls the subclass hooks initLayout,
 * initAction and initAdapter in that order and loads the All tab. Tab buttons and pull-to-refresh
 * only set requestType and call refreshOrder or loadMoreOrder. Subclasses send the requests and
 * get the replies through onResponse, calling this class's version first to end the refresh and
 * progress UI. Popup fields are shared with subclasses so that a back press closes an open popup
 * before leaving.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.CustomProgress;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshBase;
import com.elretro.shouyouxia.customview.PullToRefresh.PullToRefreshListView;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.lib.Format;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.User;
import com.elretro.shouyouxia.popupwindow.AppealPopupWindow;
import com.elretro.shouyouxia.popupwindow.CommentsPopupWindow;
import com.elretro.shouyouxia.popupwindow.GameAccountPopupWindow;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;

public abstract class MyOrderActivity extends Activity implements ServiceListener {

    /**
     * Subclasses keep their popups in these fields so onBackPressed can close whichever one is
     * showing.
     */
    protected QuestionAnswerPopupWindow questionAnswerPopupWindow;
    protected CommentsPopupWindow commentsPopupWindow;
    protected SharingPopupWindows sharingPopupWindows;
    protected AppealPopupWindow appealPopupWindow;
    protected GameAccountPopupWindow gameAccountPopupWindow;

    protected CustomProgress customProgress;
    protected User user;

    /**
     * The sell subclass sends the constant's name to its list requests; for example, the ongoing
     * tab sends Unfinished.
     */
    enum RequestType {
        All,
        Unpay,
        Unfinished,
        Finished,
        New
    }

    /**
     * Set by the tab listeners and by onCreate. Pull-to-refresh reuses it, so paging stays on the
     * selected tab.
     */
    protected RequestType requestType;

    /**
     * Next page to fetch; subclasses reset and advance it.
     */
    protected int page = 1;

    protected TextView tvPersonalCenterTitle;
    protected RadioButton rbMyboxUnpay;
    protected RadioButton rbMyBoxAll;
    protected RadioButton rbMyBoxOngoing;
    protected RadioButton rbMyboxFinish;
    protected PullToRefreshListView lvMyBox;
    protected TextView tvMyBoxNick;
    protected ImageView ivDailianType;
    protected ImageView ivTextLabel;
    protected View rlNothingInList;

    protected abstract void initLayout();
    protected abstract void refreshOrder(RequestType requestType);
    protected abstract void loadMoreOrder(RequestType requestType);
    protected abstract void initAdapter();
    protected abstract void updateNothingInList();
    protected abstract void cancelRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);

        tvPersonalCenterTitle = (TextView) findViewById(R.id.tvPersonalCenterTitle);
        rbMyboxUnpay = (RadioButton) findViewById(R.id.rbMyboxUnpay);
        rbMyBoxAll = (RadioButton) findViewById(R.id.rbMyBoxAll);
        rbMyBoxOngoing = (RadioButton) findViewById(R.id.rbMyBoxOngoing);
        rbMyboxFinish = (RadioButton) findViewById(R.id.rbMyboxFinish);
        lvMyBox = (PullToRefreshListView) findViewById(R.id.lvMyBox);
        tvMyBoxNick = (TextView) findViewById(R.id.tvMyBoxNick);
        ivDailianType = (ImageView) findViewById(R.id.ivDailianType);
        ivTextLabel = (ImageView) findViewById(R.id.ivTextLabel);
        rlNothingInList = findViewById(R.id.rlNothingInList);

        customProgress = new CustomProgress(this);
        user = ShouYouXiaApplication.getCurrentUser();
        tvMyBoxNick.setText(user.getNick() == null ? Format.formatPhoneNumShort(user.getPhone()) : user.getNick());
        ivDailianType.setVisibility("sup".equals(user.getDlType()) ? View.VISIBLE : View.GONE);

        // Subclass layout changes run before the tab listeners are attached.
        initLayout();

        initAction();

        // The adapter has to exist before the first refreshOrder, because that reply is written
        // into it.
        initAdapter();

        lvMyBox.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling from the top reloads from the first page; pulling from the bottom
                // fetches the next page of the same tab.
                if (lvMyBox.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    refreshOrder(requestType);
                } else if (lvMyBox.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                    loadMoreOrder(requestType);
                }
            }
        });

        // The first load does not show customProgress; only tab changes do.
        requestType = RequestType.All;
        refreshOrder(requestType);
    }

    /**
     * Each back press closes at most one popup, checked in this order. Only when no popup is
     * showing are requests cancelled and the screen left.
     */
    @Override
    public void onBackPressed() {

        if (commentsPopupWindow != null && commentsPopupWindow.isShowing()) {
            commentsPopupWindow.dismiss();
        } else if (questionAnswerPopupWindow != null && questionAnswerPopupWindow.isShowing()) {
            questionAnswerPopupWindow.dismiss();
        } else if (sharingPopupWindows != null && sharingPopupWindows.isShowing()) {
            sharingPopupWindows.dismiss();
        } else if (appealPopupWindow != null && appealPopupWindow.isShowing()) {
            appealPopupWindow.dismiss();
        } else if (gameAccountPopupWindow != null && gameAccountPopupWindow.isShowing()) {
            gameAccountPopupWindow.dismiss();
        } else {
            cancelRequest();
            super.onBackPressed();
        }
    }

    protected void initAction() {
        rbMyBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener fires for both the newly checked and the unchecked button; acting
                // only when isChecked is true sends one request per tab switch.
                if (isChecked) {
                    requestType = RequestType.All;
                    customProgress.show(false);
                    refreshOrder(requestType);
                }
            }
        });

        rbMyboxFinish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestType = RequestType.Finished;
                    customProgress.show(false);
                    refreshOrder(requestType);
                }
            }
        });

        rbMyboxUnpay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestType = RequestType.Unpay;
                    customProgress.show(false);
                    refreshOrder(requestType);
                }
            }
        });

        rbMyBoxOngoing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    requestType = RequestType.Unfinished;
                    customProgress.show(false);
                    refreshOrder(requestType);
                }
            }
        });
    }

    /**
     * Runs for every reply before the subclass handles it. It ends the pull-to-refresh animation
     * and the progress dialog whatever the outcome, and passes a non-zero state to
     * ErrorCodeMapping.
     */
    @Override
    public void onResponse(int requestCode, Status status, String data) {
        if (lvMyBox.isRefreshing()) {
            lvMyBox.onRefreshComplete();
        }

        if (customProgress.isShowing()) {
            customProgress.dismiss();
        }

        if (status.getState() != 0) {
                ErrorCodeMapping.map(this, status);
        }
    }

    /**
     * Shared share callback: each outcome shows its toast and closes the sharing popup if it is
     * still showing.
     */
    protected IUiListener qqShareListener = new IUiListener(){

        @Override
        public void onCancel() {
            Toast.show(getApplicationContext(), getString(R.string.sharing_cancel));
            if (sharingPopupWindows != null && sharingPopupWindows.isShowing()) {
                sharingPopupWindows.dismiss();
            }
        }

        @Override
        public void onComplete(Object arg0) {
            Toast.show(getApplicationContext(), getString(R.string.sharing_success));
            if (sharingPopupWindows != null && sharingPopupWindows.isShowing()) {
                sharingPopupWindows.dismiss();
            }

        }

        @Override
        public void onError(UiError arg0) {

            Toast.show(getApplicationContext(), getString(R.string.sharing_failed));
            if (sharingPopupWindows != null && sharingPopupWindows.isShowing()) {
                sharingPopupWindows.dismiss();
            }
        }
    };
}
