/*
 * Shows the list of dailian orders the current user submitted, on top of the paged list screen in
 * MyOrderActivity. Refresh and load-more calls send page requests through DailianService with
 * distinct request codes, and onResponse fills the adapter and advances the shared page counter.
 * Row buttons reach onAction, which opens payment or details, or sends a revoke, comment or appeal
 * whose answer also comes back through onResponse. The service is created lazily and dropped by
 * cancelRequest, so every request path first re-creates it. The chat support path lets the user
 * send order messages, with a limit on how often, using SharedPreferences.
 */
package com.elretro.shouyouxia.activity;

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
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxDailianAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.OrderMessageView;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.dailian.DailianService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.DailianOrder;
import com.elretro.shouyouxia.popupwindow.AppealPopupWindow;
import com.elretro.shouyouxia.popupwindow.CommentsPopupWindow;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;

import java.util.Calendar;
import java.util.List;

/**
 * Serves as both the adapter's row-action listener and the delegate of the order card shown in the
 * support chat.
 */
public class MyDailianOrderSubmitActivity extends MyOrderActivity implements MyBoxAdapter.OnActionListener<DailianOrder>, OrderMessageView.OrderMessageViewDelegate {
    private MyBoxAdapter<DailianOrder> adapter;
    /**
     * Becomes null after cancelRequest, so each request method checks it and fetches an instance
     * again before use.
     */
    private DailianService dailianService;

    @Override
    protected void initLayout() {
        tvPersonalCenterTitle.setText(getString(R.string.mybox_my_submit_dailian));
        ivTextLabel.setImageResource(R.drawable.no_accept_order);
    }

    @Override
    protected void refreshOrder(RequestType requestType) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }
        // A refresh always asks for page 1; a successful answer then raises page to 2, so the next
        // load-more asks for page 2.
        page = 1;
        dailianService.listDialianOrderSubmit(RequestCode.HTTP_DAILIAN_ORDER_LIST_REFRESH, user.getId(), requestType.toString(), page);
    }

    @Override
    protected void loadMoreOrder(RequestType requestType) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }
        // The page is not changed here but only after a successful answer, so a failed load-more
        // asks for the same page again.
        dailianService.listDialianOrderSubmit(RequestCode.HTTP_DAILIAN_ORDER_LIST_READMORE, user.getId(), requestType.toString(), page);
    }

    @Override
    protected void initAdapter() {
        adapter = new MyBoxDailianAdapter(this);
        adapter.setOnActionListener(this);
        lvMyBox.setAdapter(adapter);
    }

    @Override
    protected void updateNothingInList() {
        // Called after each adapter change in onResponse so the empty-list view matches the rows.
        if (adapter.getCount() == 0) {
            rlNothingInList.setVisibility(View.VISIBLE);
        } else {
            rlNothingInList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void cancelRequest() {
        // Cancels what is pending and drops the instance, so late answers for this screen are not
        // sent while another screen is in front.
        if(dailianService != null) {
            dailianService.cancelRequest();
            dailianService = null;
        }
    }

    @Override
    public void onAction(MyBoxAdapter.ActionType actionType, final DailianOrder order) {
        switch (actionType) {
            case PAY:{
                Intent intent = new Intent(this, OrderSubmitActivity.class);
                Bundle bundle = new Bundle();
                // The order is flagged as submitted by this user before being handed to the next
                // screen, which receives it as a Serializable extra.
                order.setSubmitbyme(true);
                bundle.putSerializable("shouyouxia.DailianOrder", order);
                intent.putExtras(bundle);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.From.DLSUBMIT.toString());
                // The amount to pay is the order's dailian price.
                intent.putExtra("shouyouxia.TotalMoney",order.getDailianPrice());
                startActivityForResult(intent, RequestCode.HTTP_DAILIAN_ORDER_PAY);
                // Pending list requests are cancelled on leaving; a successful payment reloads the
                // list in onActivityResult.
                cancelRequest();
                break;
            }
            case SHOW: {
                Bundle bundle = new Bundle();
                order.setSubmitbyme(true);
                bundle.putSerializable("shouyouxia.DailianOrder", order);
                Intent intent = new Intent(this, DailianOrderDetailActivity.class);
                intent.putExtras(bundle);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(this));
                cancelRequest();
                // onActivityResult does not act on this request code, so the list is not reloaded
                // when the detail screen returns.
                startActivityForResult(intent, RequestCode.CHECK_DAILIAN_RECEIVE_REQUEST);
                break;
            }
            case REVOKE:
                questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this, getString(R.string.mybox_revoke_warning), 0.7f);
                questionAnswerPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                // The popup is kept in the inherited field, and both callbacks close it through
                // that field.
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();
                        // The row is removed from the list at once, before the server confirms the
                        // revoke; a refused revoke reloads the list.
                        adapter.deleteMyBox(order);
                        revokeOrder(order);
                    }
                });
                break;
            case COMMENT:
                commentsPopupWindow = new CommentsPopupWindow(this);
                commentsPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                commentsPopupWindow.setOnCommentListener(new CommentsPopupWindow.OnCommentListener() {
                    @Override
                    public void onComment(CommentsPopupWindow.Rating rating, String comment) {
                        // The rating's toString value is sent as the evaluation, and the popup is
                        // closed right after the request is sent.
                        commentOrder(order, rating.toString(), comment);
                        commentsPopupWindow.dismiss();
                    }
                });
                break;
            case APPEAL:
                appealPopupWindow = new AppealPopupWindow(this);
                appealPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                appealPopupWindow.setOnAppealListener(new AppealPopupWindow.OnAppealListener() {
                    @Override
                    public void onAppeal(String appeal) {
                        appealOrder(order, appeal);
                        appealPopupWindow.dismiss();
                    }
                });
                break;
            case SHARE:
                // qqShareListener is inherited and also gets the share result forwarded in
                // onActivityResult.
                sharingPopupWindows = new SharingPopupWindows(this, getString(R.string.app_name), getString(R.string.dailian_submit_sharing), qqShareListener);
                sharingPopupWindows.showAtLocation(tvMyBoxNick, Gravity.BOTTOM, 0, 0);
                break;
            case ChangeBindings:
                // Opens the support chat with this order's details attached as a card.
                contactCustomerService(order);
            default:
                break;
        }
    }

    /**
     * Only successful responses (state 0) are handled, but for a refused revoke, which reloads the
     * list. The request codes match those passed to DailianService in this class.
     */
    @Override
    public void onResponse(int requestCode, Status status, String data) {
        super.onResponse(requestCode, status, data);
        if (status.getState() == 0) {
            if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_LIST_REFRESH) {
                // Page was reset to 1 by refreshOrder, so after this it is 2, ready for the next
                // load-more.
                page ++;
                List<DailianOrder> dailianOrders = DailianOrder.parseDailianOrdersObject(data);
                adapter.refreshMyBox(dailianOrders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_LIST_READMORE) {
                page ++;
                List<DailianOrder> dailianOrders = DailianOrder.parseDailianOrdersObject(data);
                // New rows are added after the ones already shown, not in place of them.
                adapter.loadMoreMyBox(dailianOrders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_REVOKE) {
                Toast.show(this, getString(R.string.mybox_revoke_succeed));
                // Reloads from page 1; updateNothingInList runs before that reload answers, so it
                // reflects the row removed when the revoke was confirmed.
                refreshOrder(requestType);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_COMMENT) {
                Toast.show(this, getString(R.string.mybox_comment_succeed));
                // The server returns the updated order, and updateMyBox puts it in place of the
                // matching row.
                DailianOrder dailianOrder = DailianOrder.parseDailianOrderObjectStatic(data);
                adapter.updateMyBox(dailianOrder);
            } else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_APPEAL) {
                Toast.show(this, getString(R.string.mybox_appeal_succeed));
                DailianOrder dailianOrder = DailianOrder.parseDailianOrderObjectStatic(data);
                adapter.updateMyBox(dailianOrder);
            } else {
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        } else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_REVOKE) {
            refreshOrder(requestType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_PAY) {
                refreshOrder(requestType);
            } else if(requestCode == 10103){
                // The result is handed to the Tencent SDK so that qqShareListener hears how the
                // share ended.
                Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
            }
        }
    }

    private void revokeOrder(DailianOrder order) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }
        // Revoke is sent with both the user id and the order id; comment and appeal send only the
        // order id.
        dailianService.revokeDailianOrder(RequestCode.HTTP_DAILIAN_ORDER_REVOKE, user.getId(), order.getOrderId());
    }

    private void commentOrder(DailianOrder order, String evaluation, String comment) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }
        dailianService.commentDailianOrder(RequestCode.HTTP_DAILIAN_ORDER_COMMENT, order.getOrderId(), evaluation, comment);
    }

    private void appealOrder(DailianOrder order, String appeal) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }
        dailianService.appealDailianOrder(RequestCode.HTTP_DAILIAN_ORDER_APPEAL, order.getOrderId(), appeal);
    }

    private void contactCustomerService(DailianOrder dailianOrder) {
        // The IM kit is taken for the id of the current application user.
        YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(), "YOUR_APP_KEY");
        EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
        Intent intent = mIMKit.getChattingActivityIntent(contact);

        // The card is shown inside the chat screen, and its delegate is this activity, so its send
        // action arrives in sendOrderMessage.
        OrderMessageView orderMessageView = new OrderMessageView(this);
        mIMKit.showCustomView(orderMessageView);
        // The icon address is a fixed image base with the game's icon path added to its end.
        orderMessageView.setOrderIcon("https://images.example:8443/ImageApp/" + dailianOrder.getGame().getIcon());
        orderMessageView.setOrderContent(dailianOrder.getTitle());
        orderMessageView.setOrderPrice(dailianOrder.getDailianPrice());
        orderMessageView.setOrderId(dailianOrder.getOrderId());
        orderMessageView.setDelegate(this);
        startActivity(intent);
    }

    @Override
    public void sendOrderMessage(String orderId) {
        // At most 5 order messages within 10 minutes of the first one
        SharedPreferences sharedPreferences = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE);
        // A stored time of 0 means no message has been recorded yet, so sending is allowed and the
        // count starts at 0.
        long lastSentOrderLong = sharedPreferences.getLong("LastSendOrderTime", 0);
        int lastSentOrderCount = sharedPreferences.getInt("LastSendOrderCount", 0);
        final int count;
        boolean shouldSendOrder;
        if (lastSentOrderLong == 0) {
            shouldSendOrder = true;
            count = 0;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastSentOrderLong);
            // The window ends 10 minutes after the stored time, which is the time of the first
            // message in the window.
            cal.add(Calendar.MINUTE, 10);
            long nextCalPeriod = cal.getTimeInMillis();
            // Strictly greater, so at exactly 10 minutes the old window still applies. Once it has
            // passed, count restarts at 0 and the next success starts a new window.
            if (System.currentTimeMillis() > nextCalPeriod) {
                shouldSendOrder = true;
                count = 0;
            } else if (lastSentOrderCount < 5) {
                shouldSendOrder = true;
                count = lastSentOrderCount;
            }else {
                shouldSendOrder = false;
                count = lastSentOrderCount;
            }
        }
        if (shouldSendOrder) {
            // The order id is put into the fixed message text through String.format.
            YWMessage message = YWMessageChannel.createTextMessage(String.format("我发布了一个代练订单(%s)，现在有些问题，请您帮我处理一下，谢谢！", orderId));
            YWConversationCreater conversationCreater = SPKitManager.getInstance().getmIMCore().getConversationService().getConversationCreater();
            EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
            // Reuses the conversation with the support contact if there is one, otherwise creates
            // it.
            YWConversation conversation = conversationCreater.createConversationIfNotExist(contact);
            conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    SharedPreferences.Editor editor = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE).edit();
                    // The time is written only when starting a new window, so the window stays
                    // tied to its first message.
                    if (count == 0) {
                        editor.putLong("LastSendOrderTime", System.currentTimeMillis());
                    }
                    // The count is stored only on success, so failed sends do not use up any of
                    // the limit.
                    editor.putInt("LastSendOrderCount", count + 1);
                    editor.apply();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // A failed send is only logged; the user gets no message and the stored count
                    // stays the same.
                    android.util.Log.d(getClass().getName(), "onError: send message " + errorCode + " " + errorMessage);
                }

                @Override
                public void onProgress(int progress) {

                }
            });
        } else {
            // Shown when five messages have already been sent in the current window.
            Toast.show(this, "客官您的速度太快， 稍微休息一下吧！");
        }
    }
}
