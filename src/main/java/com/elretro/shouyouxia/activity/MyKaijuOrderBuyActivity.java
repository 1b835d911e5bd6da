/*
 * Lists the current user's bought kaiju orders and carries out the actions the user picks on each
 * row. The parent activity calls refreshOrder and loadMoreOrder, which send paged list requests
 * through a KaijuService; the replies come back in onResponse, keyed by request code, and update
 * the adapter and the empty-list placeholder. Row buttons arrive in onAction, which opens payment,
 * detail, comment, appeal, revoke, share or customer-service screens. sendOrderMessage sends an
 * order text to customer service, counting sends in SharedPreferences to cap how many go out in
 * each ten-minute window.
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
import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxAdapter;
import com.elretro.shouyouxia.adapter.mybox_adapter.MyBoxKaijuAdapter;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.customview.OrderMessageView;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.kaiju.KaijuService;
import com.elretro.shouyouxia.lib.Log;
import com.elretro.shouyouxia.lib.PageFrom;
import com.elretro.shouyouxia.lib.RequestCode;
import com.elretro.shouyouxia.lib.SPKitManager;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.KaijuOrder;
import com.elretro.shouyouxia.popupwindow.AppealPopupWindow;
import com.elretro.shouyouxia.popupwindow.CommentsPopupWindow;
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;

import java.util.Calendar;
import java.util.List;

/**
 * Serves as the listener for its own adapter's row actions and as the delegate that
 * OrderMessageView calls back to send an order message.
 */
public class MyKaijuOrderBuyActivity extends MyOrderActivity implements MyBoxAdapter.OnActionListener<KaijuOrder>
    ,OrderMessageView.OrderMessageViewDelegate {
    /**
     * Each request method creates this on demand, and cancelRequest sets it back to null. Every
     * request method therefore checks for null first and fetches the service again from
     * KaijuService.getInstance after a cancel.
     */
    private KaijuService kaijuService;
    /**
     * Built in initAdapter. updateNothingInList and onResponse read it, so initAdapter has to run
     * before any reply is handled.
     */
    private MyBoxAdapter<KaijuOrder> adapter;


    @Override
    protected void initLayout() {
        tvPersonalCenterTitle.setText(getString(R.string.mybox_my_buy_kaiju));
        // Bought orders use a single tab: the ongoing tab is hidden and the finish tab is
        // relabelled.
        rbMyBoxOngoing.setVisibility(View.GONE);
        rbMyboxFinish.setText(getString(R.string.mybox_buy));
        ivTextLabel.setImageResource(R.drawable.no_receive_order);
    }

    @Override
    protected void refreshOrder(RequestType requestType) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }
        // A refresh always restarts at page 1. The successful reply then raises page to 2, so the
        // next load-more asks for page 2.
        page = 1;
        kaijuService.listKaijuOrderBuy(RequestCode.HTTP_KAIJU_ORDER_LIST_REFRESH, user.getId(), requestType.toString(), page);
    }

    @Override
    protected void loadMoreOrder(RequestType requestType) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }
        // Sends page as the last successful reply left it. page is not advanced here, so a failed
        // load-more asks for the same page again next time.
        kaijuService.listKaijuOrderBuy(RequestCode.HTTP_KAIJU_ORDER_LIST_READMORE, user.getId(), requestType.toString(), page);
    }

    private void deleteKaijuUnpay(KaijuOrder kaijuOrder) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }
        // Revoke sends the user id with the order id, while comment and appeal send only the order
        // id.
        kaijuService.deleteKaijuUnpay(RequestCode.HTTP_KAIJU_ORDER_REVOKE, user.getId(), kaijuOrder.getOrderId());
    }

    private void commentOrder(KaijuOrder kaijuOrder, String evaluation, String comment) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }
        kaijuService.commentKaijuOrder(RequestCode.HTTP_KAIJU_ORDER_COMMENT, kaijuOrder.getOrderId(), evaluation, comment);
    }

    private void appealOrder(KaijuOrder kaijuOrder, String appeal) {
        if (kaijuService == null) {
            kaijuService = KaijuService.getInstance(this);
        }
        kaijuService.appealKaijuOrder(RequestCode.HTTP_KAIJU_ORDER_APPEAL, kaijuOrder.getOrderId(), appeal);
    }

    @Override
    protected void initAdapter() {
        // Registering this activity as the listener routes every row button of the kaiju adapter
        // to onAction.
        adapter = new MyBoxKaijuAdapter(this);
        adapter.setOnActionListener(this);
        lvMyBox.setAdapter(adapter);
    }

    @Override
    protected void updateNothingInList() {
        // The placeholder shows only when the adapter holds no rows, whether after a refresh, a
        // load-more or a revoke.
        if (adapter.getCount() == 0) {
            rlNothingInList.setVisibility(View.VISIBLE);
        } else {
            rlNothingInList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void cancelRequest() {
        // Dropping the reference after cancelling makes the next request method fetch the service
        // again.
        if (kaijuService != null) {
            kaijuService.cancelRequest();
            kaijuService = null;
        }
    }

    @Override
    public void onAction(MyBoxAdapter.ActionType actionType, final KaijuOrder order) {
        Bundle bundle;
        Intent intent;
        switch (actionType) {
            case PAY:
                intent = new Intent(this, OrderSubmitActivity.class);
                bundle = new Bundle();
                // The payment screen receives the serialized order, the KJ page source and the
                // order price as separate extras.
                bundle.putSerializable("shouyouxia.KaijuOrder", order);
                intent.putExtras(bundle);
                intent.putExtra("shouyouxia.PageFrom", PageFrom.From.KJ.toString());
                intent.putExtra("shouyouxia.TotalMoney", order.getPrice());
                // onActivityResult refreshes the list only when this code comes back with
                // RESULT_OK. A payment screen that is cancelled leaves the list unchanged.
                this.startActivityForResult(intent, RequestCode.HTTP_KAIJU_ORDER_PAY);
                // Any pending request is cancelled and the service reference dropped before
                // leaving. A successful payment reloads the list through onActivityResult.
                cancelRequest();
                break;
            case REVOKE:
                // Asks for confirmation before revoking. Nothing is removed or sent unless
                // onConfirm runs.
                questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this,
                        getString(R.string.mybox_revoke_warning),0.7f);
                questionAnswerPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();
                        // The order leaves the list before the server confirms. The revoke response
                        // then rechecks whether the list is now empty.
                        adapter.deleteMyBox(order);
                        deleteKaijuUnpay(order);
                    }
                });
                break;
            case COMMENT:
                commentsPopupWindow = new CommentsPopupWindow(this);
                commentsPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                commentsPopupWindow.setOnCommentListener(new CommentsPopupWindow.OnCommentListener() {

                    @Override
                    public void onComment(CommentsPopupWindow.Rating rating, String remarks) {
                        // The rating is sent as its toString() text together with the remarks, and
                        // the popup closes once the request has been started.
                        commentOrder(order, rating.toString(), remarks);
                        commentsPopupWindow.dismiss();
                    }
                });
                break;
            case APPEAL:
                appealPopupWindow = new AppealPopupWindow(this);
                appealPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                appealPopupWindow.setOnAppealListener(new AppealPopupWindow.OnAppealListener() {
                    @Override
                    public void onAppeal(String remarks) {
                        // The appeal text goes to the server with the order id. The reply's
                        // updated order replaces the row in onResponse.
                        appealOrder(order, remarks);
                        appealPopupWindow.dismiss();
                    }
                });
                break;
            case SHARE:
                // The share popup uses the app name, a kaiju-buy message and the qqShareListener
                // field as its callback.
                sharingPopupWindows = new SharingPopupWindows(this, getString(R.string.app_name),
                        getString(R.string.kaiju_buy_sharing), qqShareListener);
                sharingPopupWindows.showAtLocation(lvMyBox, Gravity.BOTTOM, 0, 0);
                break;
            case SHOW:
                intent = new Intent(this, KaijuContentActivity.class);
                bundle = new Bundle();
                bundle.putSerializable("shouyouxia.KaijuOrder", order);
                // The showAccount flag is set to true for bought orders before the serialized
                // order is attached.
                intent.putExtra("shouyouxia.KaijuOrder.showAccount", true);
                intent.putExtras(bundle);
                // The page source comes from PageFrom.map for this class, unlike the payment path,
                // which passes KJ directly.
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(this.getClass()).toString());
                // Cancels pending requests before opening the detail screen. Unlike payment, no
                // result is awaited here, so the list is not reloaded on return.
                cancelRequest();
                startActivity(intent);
                break;
            case ChangeBindings:
                // Opens the customer-service chat with a card for this order, from which
                // sendOrderMessage can be triggered.
                contactCustomerService(order);
                break;
            default:
                Log.info(this.getClass(), "unknown action type for kaiju sell " + actionType.toString());
        }
    }

    @Override
    public void onResponse(int requestCode, Status status, String result) {
        // The parent handles the reply first. This class acts only on replies whose state is 0 and
        // ignores every other state.
        super.onResponse(requestCode, status, result);
        if (status.getState() == 0) {
            if (requestCode == RequestCode.HTTP_KAIJU_ORDER_LIST_REFRESH) {
                // page counts the next page to ask for, so after refreshing page 1 it becomes 2.
                page++;
                List<KaijuOrder> orders = KaijuOrder.parseKaijuOrdersObject(result);
                adapter.refreshMyBox(orders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_KAIJU_ORDER_LIST_READMORE) {
                page++;
                List<KaijuOrder> orders = KaijuOrder.parseKaijuOrdersObject(result);
                adapter.loadMoreMyBox(orders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_KAIJU_ORDER_REVOKE) {
                Toast.show(this, getString(R.string.mybox_revoke_succeed));
                // The row was already removed in onConfirm, so this branch only shows the toast
                // and rechecks whether the list is empty.
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_KAIJU_ORDER_COMMENT) {
                Toast.show(this, getString(R.string.mybox_comment_succeed));
                // The server returns the updated order, which is parsed and handed to updateMyBox
                // to replace the matching row.
                KaijuOrder order = KaijuOrder.parseKaijuOrderObjectStatic(result);
                adapter.updateMyBox(order);
            } else if (requestCode == RequestCode.HTTP_KAIJU_ORDER_APPEAL) {
                Toast.show(this, getString(R.string.mybox_appeal_succeed));
                KaijuOrder order = KaijuOrder.parseKaijuOrderObjectStatic(result);
                adapter.updateMyBox(order);
            } else {
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads only when the payment screen finishes with RESULT_OK under the pay
        // request code. Any other result leaves the list as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.HTTP_KAIJU_ORDER_PAY) {
                refreshOrder(requestType);
            }
        }
    }

    private void contactCustomerService(final KaijuOrder order) {
        // Gets the IM kit for the current user's id. Its chat screen opens once the custom order
        // view has been set.
        YWIMKit mIMKit = YWAPI.getIMKitInstance(ShouYouXiaApplication.getCurrentUser().getId(), "YOUR_APP_KEY");
        // The same customer-service contact name is built again in sendOrderMessage, so both must
        // match for messages to reach the chat opened here.
        EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
        Intent intent = mIMKit.getChattingActivityIntent(contact);

        // The order card shows an icon URL made from a fixed image base plus the game's icon path.
        // Its delegate is this activity, so its send action reaches sendOrderMessage.
        OrderMessageView orderMessageView = new OrderMessageView(this);
        orderMessageView.setDelegate(this);
        orderMessageView.setOrderIcon("https://img.example:8443/ImageApp/" + order.getGame().getIcon());
        orderMessageView.setOrderContent(order.getDescription());
        orderMessageView.setOrderPrice(order.getPrice());
        orderMessageView.setOrderId(order.getOrderId());
        mIMKit.showCustomView(orderMessageView);

        startActivity(intent);
    }

    @Override
    public void sendOrderMessage(String orderId) {
        // The "LastSendOrder" preferences hold the start time of the current window and the number
        // of messages sent within it.
        SharedPreferences sharedPreferences =
                getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE);

        long lastSentOrderLong = sharedPreferences.getLong("LastSendOrderTime", 0);
        int lastSentOrderCount = sharedPreferences.getInt("LastSendOrderCount", 0);

        // At most 5 order messages within 10 minutes of the first one
        boolean shouldSendOrder;
        // A stored time of 0 means no message has succeeded yet, so sending is allowed and the
        // count starts at 0.
        if (lastSentOrderLong == 0) {
            shouldSendOrder = true;
            lastSentOrderCount = 0;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastSentOrderLong);
            // The window ends ten minutes after its first message. If the first send was at
            // 12:00:00 and the count is 5, a send at 12:05 is blocked, while one at 12:10:01
            // resets the count to 0 and is allowed.
            cal.add(Calendar.MINUTE, 10);
            long nextCalPeriod = cal.getTimeInMillis();

            if (System.currentTimeMillis() > nextCalPeriod) {
                shouldSendOrder = true;
                lastSentOrderCount = 0;
            } else {
                if (lastSentOrderCount < 5) {
                    shouldSendOrder = true;
                } else {
                    shouldSendOrder = false;
                }
            }
        }

        // Captured as final so the async callback writes the count that was valid when the send
        // was decided.
        final int count = lastSentOrderCount;
        if (shouldSendOrder) {
            final YWMessage message = YWMessageChannel.createTextMessage(String.format("我购买了一个账号(%s)，麻烦帮我换绑一下,谢谢！", orderId));
            YWConversationCreater conversationCreater = SPKitManager.getInstance().getmIMCore().getConversationService().getConversationCreater();
            EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
            final YWConversation conversation = conversationCreater.createConversationIfNotExist(contact);
            // The counter is updated only in onSuccess, so a send that fails does not use up the
            // limit.
            conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
                @Override
                public void onSuccess(Object... results) {
                    SharedPreferences.Editor editor =
                            getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE).edit();
                    // Only the first message of a window records the time, so the window is
                    // measured from that message and later sends only raise the count.
                    if (count == 0) {
                        editor.putLong("LastSendOrderTime", System.currentTimeMillis());
                    }
                    editor.putInt("LastSendOrderCount", count + 1);
                    // apply() writes in the background. Two sends decided before either succeeds
                    // both read the same count, and the second one overwrites the first's
                    // increment.
                    editor.apply();
                }

                @Override
                public void onError(int code, String info) {
                    // A failure is only logged, and the user gets no toast.
                    android.util.Log.d(this.getClass().getName(), "onError: send message " + code + " " + info);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        } else {
            // The limit has been reached, so nothing is sent and only a slow-down toast is shown.
            Toast.show(this, "客官您的速度太快， 稍微休息一下吧！");
        }
    }
}
