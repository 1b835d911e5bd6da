/*
 * Shows the signed-in user's purchased first-charge accounts in a paged list and lets each row
 * trigger actions: entering game role details, rating, appealing, sharing, or opening
 * customer-service chat. Each action opens a popup; its callback calls a private request method on
 * the shared ScService. onResponse then routes the result by request code into the adapter. The
 * list's paging state lives in the inherited page counter. Order messages sent to customer service
 * are rate-limited through a SharedPreferences file that persists across launches.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.tencent.tauth.Tencent;
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxAdapter;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxSCAccountAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.OrderMessageView;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.sc.ScService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.GameAccount;
import com.elretro.shouyouxia.model.ScAccount;
import com.elretro.shouyouxia.popupwindow.AppealPopupWindow;
import com.elretro.shouyouxia.popupwindow.CommentsPopupWindow;
import com.elretro.shouyouxia.popupwindow.GameAccountPopupWindow;
import com.elretro.shouyouxia.popupwindow.IndicatorPopupWindow;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 我的首充号
 */

public class MyScOrderActivity extends MyOrderActivity
        implements MyBoxAdapter.OnActionListener<ScAccount>, OrderMessageView.OrderMessageViewDelegate {

    /**
     * Created lazily by each request method and set back to null by cancelRequest, so any later
     * request gets a new instance.
     */
    private ScService scService;

    /**
     * Built in initAdapter; onResponse and updateNothingInList read it, so the parent must call
     * initAdapter before any list response arrives.
     */
    private MyBoxAdapter<ScAccount> adapter;

    /**
     * After the parent sets up the views, shows a one-time guide pointing at the list when the
     * stored flag has the trigger value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 检测我的订单中心是否需要展示引导页，判断依据是：SharedPreferences中SCGUIDE的值是否为scGuide_firstSend
        final SharedPreferences sharedPreferences = getSharedPreferences("SCGUIDE", Context.MODE_PRIVATE);
        String scGuide = sharedPreferences.getString("SCGUIDE", "");
        // 如果是则展示
        if (scGuide.equals("scGuide_firstSend")) {
            // The guide has a single step centred over lvMyBox; 0.3f is passed through to
            // IndicatorPopupWindow unchanged.
            List<IndicatorPopupWindow.Indicator> indicators = new ArrayList<IndicatorPopupWindow.Indicator>(1);
            indicators.add(new IndicatorPopupWindow.Indicator(R.drawable.sc_mybox_indicator, lvMyBox, IndicatorPopupWindow.PopupLocation.CENTER, 0.3f));
            IndicatorPopupWindow indicatorPopupWindow = new IndicatorPopupWindow(this, indicators);
            indicatorPopupWindow.showNext();

            // Overwriting the flag with a different value makes the equals check above fail on
            // every later launch, so the guide appears only once.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("SCGUIDE", "scGuide_finish");
            edit.apply();
        }
    }

    /**
     * Hides the unpaid filter button and swaps in this screen's title and empty-list image.
     */
    @Override
    protected void initLayout() {
        tvPersonalCenterTitle.setText(getString(R.string.mybox_my_buy_sc));
        rbMyboxUnpay.setVisibility(View.GONE);
        // 定制 没有购买时的图标
        ivTextLabel.setImageResource(R.drawable.no_accept_order);
    }

    @Override
    protected void refreshOrder(RequestType requestType) {

        if(scService == null) {
            scService = ScService.getInstance(this);
        }

        // A refresh always restarts at page 1; page is only incremented when the response
        // succeeds, so the next load-more asks for page 2.
        page = 1;
        scService.list(RequestCode.HTTP_SC_LIST_REFRESH, user.getId(), page, 15, requestType.toString());
    }

    /**
     * Unlike refresh, this reuses the current page, which the previous successful list response
     * has already advanced. It requests 15 rows per page, the same size as refresh.
     */
    @Override
    protected void loadMoreOrder(RequestType requestType) {

        if(scService == null) {
            scService = ScService.getInstance(this);
        }

        scService.list(RequestCode.HTTP_SC_LIST_LOADMORE, user.getId(), page, 15, requestType.toString());

    }

    private void pushRole(String scAccountId, GameAccount gameAccount) {
        if(scService == null) {
            scService = ScService.getInstance(this);
        }
        // Integer.valueOf throws NumberFormatException when the game server value is not a decimal
        // integer, and then no request is sent.
        scService.pushRole(RequestCode.HTTP_SC_PUSH_ROLE, user.getId(), scAccountId,
                gameAccount.getGameRoleName(), Integer.valueOf(gameAccount.getGameServer()), gameAccount.getServerName());
    }

    private void commentOrder(String scAccountId, String evaluation, String comment) {

        if(scService == null) {
            scService = ScService.getInstance(this);
        }

        scService.comment(RequestCode.HTTP_SC_COMMENT, user.getId(), scAccountId, evaluation, comment);
    }

    private void appealOrder(String scAccountId, String appeal) {

        if(scService == null) {
            scService = ScService.getInstance(this);
        }

        scService.appeal(RequestCode.HTTP_SC_APPEAL, user.getId(), scAccountId, appeal);

    }

    /**
     * Registers this activity as the row action listener, so button taps in MyBoxSCAccountAdapter
     * arrive in onAction.
     */
    @Override
    protected void initAdapter() {
        adapter = new MyBoxSCAccountAdapter(this);
        adapter.setOnActionListener(this);
        lvMyBox.setAdapter(adapter);
    }

    /**
     * Shows the empty placeholder only when the adapter holds no rows; it is called after every
     * list refresh and after every load-more.
     */
    @Override
    protected void updateNothingInList() {
        if(adapter.getCount() == 0) {
            rlNothingInList.setVisibility(View.VISIBLE);
        } else {
            rlNothingInList.setVisibility(View.GONE);
        }
    }

    /**
     * Drops pending requests and the service reference; a later request method then gets the
     * instance from ScService.getInstance again.
     */
    @Override
    protected void cancelRequest() {
        if (scService != null) {
            scService.cancelAllRequest();
            scService = null;
        }
    }

    /**
     * Each action type opens its own popup over the list. The callbacks capture the tapped account
     * so that the follow-up request carries its id.
     */
    @Override
    public void onAction(MyBoxAdapter.ActionType actionType, final ScAccount account) {

        switch(actionType) {

            case CHECK: {
                gameAccountPopupWindow = new GameAccountPopupWindow(this, account.getGameAccount(), 0.9F);
                gameAccountPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                //填写游戏帐号完成
                gameAccountPopupWindow.setOnGameAccountInputFinishListener(new GameAccountPopupWindow.OnGameAccountInputFinishListener() {
                    @Override
                    public void onFinished(GameAccount gameAccount) {
                        // Runs only when the user finishes the account form; the server's updated
                        // account then returns through HTTP_SC_PUSH_ROLE.
                        pushRole(account.getScAccountId(), gameAccount);
                    }
                });
                break;
            }
            case COMMENT: {
                // Any exception thrown while building or showing the comment popup is printed, and
                // the tap then does nothing.
                try {
                    commentsPopupWindow = new CommentsPopupWindow(this);
                    commentsPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                    commentsPopupWindow.setOnCommentListener(new CommentsPopupWindow.OnCommentListener() {
                        @Override
                        public void onComment(CommentsPopupWindow.Rating rating, String comment) {
                            // The Rating enum's toString value is sent as the evaluation string.
                            commentOrder(account.getScAccountId(), rating.toString(), comment);
                            commentsPopupWindow.dismiss();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case APPEAL: {
                appealPopupWindow = new AppealPopupWindow(this);
                appealPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                appealPopupWindow.setOnAppealListener(new AppealPopupWindow.OnAppealListener() {
                    @Override
                    public void onAppeal(String appeal) {
                        appealOrder(account.getScAccountId(), appeal);
                        appealPopupWindow.dismiss();
                    }
                });
                break;
            }
            case SHARE: {
                // qqShareListener also receives the QQ share result later, through
                // onActivityResult.
                sharingPopupWindows = new SharingPopupWindows(this, getString(R.string.app_name), getString(R.string.sc_sharing), qqShareListener);
                sharingPopupWindows.showAtLocation(lvMyBox, Gravity.BOTTOM, 0, 0);
                break;
            }
            // Opens the customer-service chat with this order attached; it does not send a request
            // to ScService.
            case ChangeBindings: {
                contactCustomerService(account);
                break;
            }
            default: {
                Log.info(getClass(), "unknown action type comes " + actionType.toString());
                break;
            }
        }

    }

    /**
     * The parent handles the response first. Only state 0 is handled here, so any other state
     * leaves the list and page unchanged.
     */
    @Override
    public void onResponse(int requestCode, Status status, String jsonData) {
        super.onResponse(requestCode, status, jsonData);

        if(status.getState() == 0) {
            if(requestCode == RequestCode.HTTP_SC_LIST_REFRESH) {
                // Page advances only on success. For example, after a refresh page is 2, and each
                // successful load-more adds one more.
                ++page;
                List<ScAccount> scAccounts = ScAccount.parseScAccountsObject(jsonData);
                adapter.refreshMyBox(scAccounts);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_SC_LIST_LOADMORE) {
                ++page;
                List<ScAccount> scAccounts = ScAccount.parseScAccountsObject(jsonData);
                adapter.loadMoreMyBox(scAccounts);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_SC_PUSH_ROLE) {
                Toast.show(this, getString(R.string.mybox_upload_account_success));
                // Push-role, comment and appeal responses each carry one updated account;
                // updateMyBox merges it into the existing rows.
                ScAccount scAccount = ScAccount.parseScAccountObject(jsonData);
                adapter.updateMyBox(scAccount);
            } else if (requestCode == RequestCode.HTTP_SC_COMMENT) {
                Toast.show(this, getString(R.string.mybox_comment_succeed));
                ScAccount scAccount = ScAccount.parseScAccountObject(jsonData);
                adapter.updateMyBox(scAccount);
            } else if (requestCode == RequestCode.HTTP_SC_APPEAL) {
                Toast.show(this, getString(R.string.mybox_appeal_succeed));
                ScAccount scAccount = ScAccount.parseScAccountObject(jsonData);
                adapter.updateMyBox(scAccount);
            } else {
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result with request code 10103 is forwarded to the Tencent SDK, which
        // reports it to qqShareListener.
        if(resultCode==Activity.RESULT_OK&&requestCode== 10103){
            Tencent.onActivityResultData(requestCode,resultCode,data,qqShareListener);
        }
    }

    /**
     * Builds the chat intent for the service contact, then attaches an order card for this account
     * so the user can send it from inside the chat.
     */
    private void contactCustomerService(ScAccount account) {
        //发起会话
        YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(), "YOUR_APP_KEY");
        EServiceContact contact = new EServiceContact("demo_service_account", 0);
        Intent intent = mIMKit.getChattingActivityIntent(contact);

        // 添加订单信息面板
        OrderMessageView orderMessageView = new OrderMessageView(this);
        // Tapping send on the card calls back into sendOrderMessage with the order id.
        orderMessageView.setDelegate(this);

        orderMessageView.setOrderId(account.getScAccountId());
        // The card text is the game's name followed by a fixed Chinese suffix, and the price is
        // taken from the account.
        orderMessageView.setOrderContent(String.format("%s首充号购买", account.getGame().getGameName()));

        orderMessageView.setOrderPrice(account.getPrice());
        orderMessageView.setOrderIcon("https://img.example:8443/ImageApp/" + account.getGame().getIcon());

        // The custom view has to be registered before the chat activity starts so that the chat
        // screen shows it.
        mIMKit.showCustomView(orderMessageView);
        startActivity(intent);
    }



    /**
     * Allows at most 5 order messages in each 10-minute window, starting from the first send in
     * that window.
     */
    @Override
    public void sendOrderMessage(final String orderId) {
        // 最后一次发送订单信息的时间戳
        // 已发送的次数
        SharedPreferences sharedPreferences = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE);

        long lastSendOrderTime = sharedPreferences.getLong("LastSendOrderTime", 0);
        int lastSendOrderCount = sharedPreferences.getInt("LastSendOrderCount", 0);

        boolean canSend = false;
        // A zero timestamp means nothing has ever been sent, so the message may go out and a new
        // window begins.
        if (lastSendOrderTime == 0) {
            canSend = true;
            lastSendOrderCount = 0;
        } else {
            // 先算出上次发送的时间，规定的时间间隔
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastSendOrderTime);
            // Window end is the first-send time plus 10 minutes. For example, a first send at
            // 12:00 gives a limit of 12:10.
            cal.add(Calendar.MINUTE, 10);
            long sendLimitTime = cal.getTimeInMillis();
            long currentTime = System.currentTimeMillis();
            // Once the window has passed, the count resets to 0 and the next successful send opens
            // a new window.
            if (currentTime > sendLimitTime) {
                canSend = true;
                lastSendOrderCount = 0;
            } else if (lastSendOrderCount < 5) {
                canSend = true;
            }
        }

        // Copied into a final local so the async callback records the count checked here.
        final int count = lastSendOrderCount;
        if (canSend) {
            final YWMessage message = YWMessageChannel.createTextMessage(String.format(
                    "我购买了个首充号(%s)，现在有些问题，请您帮我处理一下， 谢谢！", orderId));

            YWConversationCreater conversationCreater = SPKitManager.getInstance().getmIMCore()
                    .getConversationService()
                    .getConversationCreater();
            EServiceContact contact = new EServiceContact("demo_service_account", 0);
            YWConversation conversation = conversationCreater.createConversationIfNotExist(contact);
            // Sends to the same service contact used by contactCustomerService; 120 is passed to
            // the SDK as given.
            conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    // 更新前一次发订单信息的时间和次数
                    SharedPreferences sharedPreferences = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();

                    // The timestamp is written only for the first send of a window, so later sends
                    // do not push the window's end back.
                    if (count == 0) {
                        edit.putLong("LastSendOrderTime", System.currentTimeMillis());
                    }
                    // Only a successful send increments the count, so failed sends do not use up
                    // the allowance.
                    edit.putInt("LastSendOrderCount", count + 1); // 计数器，10分钟内只允许5次
                    edit.apply();
                }

                @Override
                public void onError(int code, String info) {
                    // A failed send is only logged; the stored time and count stay unchanged.
                    android.util.Log.d(getClass().getName(), "onError: send message " + code + " " + info);
                }

                @Override
                public void onProgress(int i) {

                }
            });


        } else {
            // Shown when 5 messages have already been sent in the current 10-minute window.
            Toast.show(this, "客官您的速度太快， 稍微休息一下吧！");
        }

    }

}
