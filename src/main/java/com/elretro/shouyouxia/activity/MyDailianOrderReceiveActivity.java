/*
 * Lists the dailian orders the user has accepted, filling in MyOrderActivity's hooks for layout,
 * paging, adapter setup and request cancelling. refreshOrder resets page to 1, loadMoreOrder asks
 * for the current page, and each successful list response then increments page. Adapter actions do
 * the rest: marking an order done after a start-time check, opening the detail screen, sharing, or
 * opening a customer-service chat. That chat's custom view can call sendOrderMessage, which limits
 * these messages with counters kept in SharedPreferences. onResponse first passes every response
 * to the superclass and then handles successful ones itself.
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
import com.elretro.shouyouxia.popupwindow.QuestionAnswerPopupWindow;
import com.elretro.shouyouxia.popupwindow.SharingPopupWindows;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * page, user, requestType, the popups, qqShareListener and the view fields used below are not
 * declared here and come from MyOrderActivity.
 */
public class MyDailianOrderReceiveActivity extends MyOrderActivity implements MyBoxAdapter.OnActionListener<DailianOrder>, OrderMessageView.OrderMessageViewDelegate {
    /**
     * Created on first use by each request method and set to null by cancelRequest, so the next
     * request gets a fresh instance.
     */
    private DailianService dailianService;
    private MyBoxAdapter<DailianOrder> adapter;

    @Override
    protected void initLayout() {
        tvPersonalCenterTitle.setText(getString(R.string.mybox_my_receive_dailian));
        // Hides the unpaid filter button on this screen.
        rbMyboxUnpay.setVisibility(View.GONE);

        ivTextLabel.setImageResource(R.drawable.no_receive_order);
    }

    @Override
    protected void refreshOrder(RequestType requestType) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }
        // A refresh always starts again at page 1; the success handler then moves page to 2 for
        // the next load-more.
        page = 1;

        dailianService.listDailianOrderAccept(RequestCode.HTTP_DAILIAN_ORDER_LIST_REFRESH, user.getId(), requestType.toString(), page);
    }

    @Override
    protected void loadMoreOrder(RequestType requestType) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }

        // Uses page as the last successful response left it; it is not incremented here.
        dailianService.listDailianOrderAccept(RequestCode.HTTP_DAILIAN_ORDER_LIST_READMORE, user.getId(), requestType.toString(), page);
    }


    private void doneDailianOrder(DailianOrder dailianOrder) {
        if (dailianService == null) {
            dailianService = DailianService.getInstance(this);
        }

        dailianService.doneDailianOrder(RequestCode.HTTP_DAILIAN_ORDER_DONE, user.getId(), dailianOrder.getOrderId());
    }

    @Override
    protected void initAdapter() {
        adapter = new MyBoxDailianAdapter(this);
        adapter.setOnActionListener(this);
        lvMyBox.setAdapter(adapter);
    }

    @Override
    protected void updateNothingInList() {
        // Toggles the empty-state view; called after every successful list or done response.
        if (adapter.getCount() == 0) {
            rlNothingInList.setVisibility(View.VISIBLE);
        } else {
            rlNothingInList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void cancelRequest() {
        if (dailianService != null) {
            dailianService.cancelRequest();
            // Set to null so the request methods get a new instance next time.
            dailianService = null;
        }
    }

    @Override
    public void onAction(MyBoxAdapter.ActionType actionType, final DailianOrder order) {
        switch (actionType) {
            case COMMENT:
                // COMMENT leads to marking the order done, which first asks for confirmation in a
                // popup.
                questionAnswerPopupWindow = new QuestionAnswerPopupWindow(this, getString(R.string.mybox_done_warning), 0.7f);
                questionAnswerPopupWindow.showAtLocation(lvMyBox, Gravity.CENTER, 0, 0);
                questionAnswerPopupWindow.setOnQuestionAnswerListener(new QuestionAnswerPopupWindow.OnQuestionAnswerListener() {
                    @Override
                    public void onCancel() {
                        questionAnswerPopupWindow.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        questionAnswerPopupWindow.dismiss();
                        // The start time is parsed as yyyy-MM-dd HH:mm:ss in the device's default
                        // time zone. The order is marked done only if that moment is already past:
                        // a start of 10:00 checked at 11:00 sends the request, while a check at
                        // 09:00 shows a toast. If parsing fails, nothing is sent.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                        Date dateDlStart = null;
                        try {
                            dateDlStart = dateFormat.parse(order.getDlStartTime());
                            if (dateDlStart.before(new Date())) {
                                doneDailianOrder(order);
                            } else {
                                Toast.show(MyDailianOrderReceiveActivity.this, getString(R.string.mybox_unable_done));
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                });

                break;
            case SHOW:
                Bundle bundle = new Bundle();
                // Marks the order as not submitted by this user before it is passed to the detail
                // screen.
                order.setSubmitbyme(false);
                bundle.putSerializable("shouyouxia.DailianOrder", order);
                Intent intent = new Intent(this, DailianOrderDetailActivity.class);
                intent.putExtras(bundle);
                // Passes the value PageFrom.map computes for this activity under
                // "shouyouxia.PageFrom".
                intent.putExtra("shouyouxia.PageFrom", PageFrom.map(this));
                // Pending list requests are cancelled before the detail screen opens.
                cancelRequest();
                startActivityForResult(intent, RequestCode.CHECK_DAILIAN_RECEIVE_REQUEST);

                break;
            case SHARE:
                // qqShareListener also receives the QQ results that onActivityResult forwards.
                sharingPopupWindows = new SharingPopupWindows(this,
                        getString(R.string.app_name),
                        getString(R.string.dailian_receive_sharing),
                        qqShareListener);

                sharingPopupWindows.showAtLocation(tvMyBoxNick, Gravity.BOTTOM, 0, 0);
                break;
            // ChangeBindings opens the customer-service chat for this order.
            case ChangeBindings:
                contactCustomerService(order);
                break;
            default:
                Log.info(getClass(), "unknown action type for dailian receive " + actionType.toString());
                break;
        }
    }

    @Override
    public void onResponse(int requestCode, Status status, String message) {
        // The superclass sees every response, errors included; only state 0 is handled below.
        super.onResponse(requestCode, status, message);

        if (status.getState() == 0) {
            if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_LIST_REFRESH) {
                // page advances only after a successful response, so a failed load-more asks for
                // the same page again.
                page++;

                List<DailianOrder> dailianOrders = DailianOrder.parseDailianOrdersObject(message);
                adapter.refreshMyBox(dailianOrders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_LIST_READMORE) {
                page++;

                List<DailianOrder> dailianOrders = DailianOrder.parseDailianOrdersObject(message);
                adapter.loadMoreMyBox(dailianOrders);
                updateNothingInList();
            } else if (requestCode == RequestCode.HTTP_DAILIAN_ORDER_DONE) {
                Toast.show(this, getString(R.string.mybox_done_succeed));

                // The updated order is parsed from the response; under the All filter it replaces
                // the old entry, and under any other filter it is removed from the list.
                DailianOrder dailianOrder = DailianOrder.parseDailianOrderObjectStatic(message);
                if (requestType == RequestType.All) {
                    adapter.updateMyBox(dailianOrder);
                } else {
                    adapter.deleteMyBox(dailianOrder);
                }
                updateNothingInList();
            } else {
                Log.info(getClass(), "onResponse unknown message comes " + requestCode);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10103: QQ share result
        if (resultCode == Activity.RESULT_OK && requestCode == 10103) {
            // Only an OK result with this request code reaches the Tencent SDK; any other result
            // is dropped here.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }


    /**
     * 联系客服
     */
    private void contactCustomerService(DailianOrder order) {
        // The IM kit is fetched on each call for the current user's id.
        YWIMKit mIMKit = YWAPI.getIMKitInstance((ShouYouXiaApplication.getCurrentUser()).getId(), "YOUR_IM_APP_KEY");
        EServiceContact contact = new EServiceContact("手游侠交易平台", 0);

        Intent intent = mIMKit.getChattingActivityIntent(contact);

        // The custom view shows the order's icon, title, dailian price and id in the chat; its
        // delegate callback is sendOrderMessage.
        OrderMessageView orderMessageView = new OrderMessageView(MyDailianOrderReceiveActivity.this);
        orderMessageView.setDelegate(this);

        orderMessageView.setOrderIcon("https://media.example:8443/ImageApp/" + order.getGame().getIcon());
        orderMessageView.setOrderContent(order.getTitle());
        orderMessageView.setOrderPrice(order.getDailianPrice());
        orderMessageView.setOrderId(order.getOrderId());

        // The custom view is registered before the chat activity starts.
        mIMKit.showCustomView(orderMessageView);

        startActivity(intent);
    }


    @Override
    public void sendOrderMessage(final String orderId) {
        // Throttle state: when the current 10-minute window began and how many messages have been
        // sent in it.
        SharedPreferences sharedPreferences = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE);
        long lastSentOrderLong = sharedPreferences.getLong("LastSendOrderTime", 0);
        int lastSentOrderCount = sharedPreferences.getInt("LastSendOrderCount", 0);
        boolean shouldSendOrder;
        // No stored time means nothing has been sent yet, so the message goes out and counting
        // starts at 0.
        if (lastSentOrderLong == 0) {
            shouldSendOrder = true;
            lastSentOrderCount = 0;
        } else {
            // The window ends 10 minutes after its first send; past that the count resets. Inside
            // it, counts 0 to 4 may send and a count of 5 refuses. Example: a first send at 12:00
            // stores the time with count 1, sends up to 12:04 bring the count to 5, a sixth at
            // 12:05 is refused, and at 12:11 the window starts over.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastSentOrderLong);
            cal.add(Calendar.MINUTE, 10);
            long nextCalPeriod = cal.getTimeInMillis();
            if (System.currentTimeMillis() > nextCalPeriod) {
                shouldSendOrder = true;
                lastSentOrderCount = 0;
            } else if (lastSentOrderCount < 5) {
                shouldSendOrder = true;
            } else {
                shouldSendOrder = false;
            }
        }

        // Copied into a final local so the callback can read it.
        final int count = lastSentOrderCount;

        if (shouldSendOrder) {
            android.util.Log.d(getClass().getName(), "sendOrderMessage: " + orderId);
            YWMessage message = YWMessageChannel.createTextMessage(String.format("我接了一个代练订单(%s)，现在有些问题，请您帮我处理一下， 谢谢！", orderId));
            YWConversationCreater conversationCreater = SPKitManager.getInstance().getmIMCore().getConversationService().getConversationCreater();
            EServiceContact contact = new EServiceContact("手游侠交易平台", 0);
            YWConversation conversation = conversationCreater.createConversationIfNotExist(contact);
            // The counters change only in onSuccess, so a failed send does not use up the
            // allowance.
            conversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                    android.util.Log.d(getClass().getName(), "onSuccess: send message");
                    SharedPreferences.Editor editor = getSharedPreferences("LastSendOrder", Context.MODE_PRIVATE).edit();
                    // The time is stored only on the first send of a window (count 0), so the
                    // window is measured from that send.
                    if (count == 0) {
                        editor.putLong("LastSendOrderTime", System.currentTimeMillis());
                    }
                    editor.putInt("LastSendOrderCount", count + 1);
                    editor.apply();
                }

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int code, String info) {
                    android.util.Log.d(getClass().getName(), "onError: send message " + code + " " + info);
                }
            });
        } else {
            // A refused send shows a toast and stores nothing.
            Toast.show(this, "客官您的速度太快， 稍微休息一下吧！");
        }

    }
}
